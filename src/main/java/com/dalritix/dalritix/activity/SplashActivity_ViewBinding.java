/*
 * Links the three view fields of SplashActivity to the views with matching ids, and clears them
 * again. The one-argument constructor searches the activity window's decor view. unbind sets the
 * fields to null and may run only once; a second call throws IllegalStateException.
 */
package com.dalritix.dalritix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another type, and the quoted field
    // name appears in the message.
    target.li_data_info = Utils.findRequiredViewAsType(source, R.id.li_data_info, "field 'li_data_info'", LinearLayout.class);
    target.tv_total_steps = Utils.findRequiredViewAsType(source, R.id.tv_total_steps, "field 'tv_total_steps'", TextView.class);
    target.tv_total_cash = Utils.findRequiredViewAsType(source, R.id.tv_total_cash, "field 'tv_total_cash'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a later unbind call hits the null check above.
    this.target = null;

    target.li_data_info = null;
    target.tv_total_steps = null;
    target.tv_total_cash = null;
  }
}
