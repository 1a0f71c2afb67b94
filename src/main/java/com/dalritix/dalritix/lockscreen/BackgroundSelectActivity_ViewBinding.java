/*
 * Binds BackgroundSelectActivity's background image, wallpaper grid and progress fields to their
 * views by id, and unbind clears them again. Each lookup requires the view to exist and to have
 * the expected type.
 */
package com.dalritix.dalritix.lockscreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class BackgroundSelectActivity_ViewBinding implements Unbinder {
  private BackgroundSelectActivity target;

  @UiThread
  public BackgroundSelectActivity_ViewBinding(BackgroundSelectActivity target) {
    // Searches from the window's decor view, which contains the activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackgroundSelectActivity_ViewBinding(BackgroundSelectActivity target, View source) {
    this.target = target;

    target.iv_background = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'iv_background'", ImageView.class);
    target.gv_local_list = Utils.findRequiredViewAsType(source, R.id.gv_local_list, "field 'gv_local_list'", GridView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackgroundSelectActivity target = this.target;
    // Because target is cleared below, a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_background = null;
    target.gv_local_list = null;
    target.progress = null;
  }
}
