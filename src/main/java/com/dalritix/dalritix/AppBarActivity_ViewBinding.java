/*
 * Finds the three toolbar views of an AppBarActivity and stores them in its fields, then clears
 * those fields again on unbind. The one-argument constructor searches the whole window of the
 * activity.
 */
package com.dalritix.dalritix;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppBarActivity_ViewBinding implements Unbinder {
  private AppBarActivity target;

  @UiThread
  public AppBarActivity_ViewBinding(AppBarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppBarActivity_ViewBinding(AppBarActivity target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has another type, and the quoted field name
    // appears in that error message.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.toolbar_back_btn = Utils.findRequiredViewAsType(source, R.id.toolbar_back_btn, "field 'toolbar_back_btn'", ImageView.class);
    target.toolbar_menu = Utils.findRequiredViewAsType(source, R.id.toolbar_menu, "field 'toolbar_menu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppBarActivity target = this.target;
    // A second unbind throws instead of passing silently, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar_title = null;
    target.toolbar_back_btn = null;
    target.toolbar_menu = null;
  }
}
