/*
 * Butter Knife binding for the game activity: the constructor finds the progress bar and the
 * WebView in the given view tree, failing if either is missing or of the wrong type, and reads the
 * ad unit string from resources. unbind clears the two views and may run once; a second call
 * throws.
 */
package com.dalritix.dalritix.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class MoviGameWebViewActivity_ViewBinding implements Unbinder {
  private MoviGameWebViewActivity target;

  @UiThread
  public MoviGameWebViewActivity_ViewBinding(MoviGameWebViewActivity target) {
    // With no explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoviGameWebViewActivity_ViewBinding(MoviGameWebViewActivity target, View source) {
    this.target = target;

    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.wv_movi = Utils.findRequiredViewAsType(source, R.id.wv_movi, "field 'wv_movi'", WebView.class);
    target.admob_movi_end_id = source.getContext().getResources().getString(R.string.admob_movi_end_id);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoviGameWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.wv_movi = null;
  }
}
