/*
 * Binds CouponActivity's four view fields to their layout views and clears them again, extending
 * the app bar activity's binding so that the parent's views are handled by super. The target
 * reference doubles as a bound flag: unbind nulls it first, so a second call throws.
 */
package com.dalritix.dalritix.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.dalritix.dalritix.AppBarActivity_ViewBinding;
import com.dalritix.dalritix.R;

import de.halfbit.pinnedsection.PinnedSectionListView;

public class CouponActivity_ViewBinding extends AppBarActivity_ViewBinding {
  private CouponActivity target;

  @UiThread
  public CouponActivity_ViewBinding(CouponActivity target) {
    // The one-argument form searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CouponActivity_ViewBinding(CouponActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an exception naming the field if the view is absent or of a different
    // type.
    target.rv_my_coupon_list = Utils.findRequiredViewAsType(source, R.id.rv_my_coupon_list, "field 'rv_my_coupon_list'", PinnedSectionListView.class);
    target.spf_pull_refresh = Utils.findRequiredViewAsType(source, R.id.spf_pull_refresh, "field 'spf_pull_refresh'", SwipeRefreshLayout.class);
    target.li_coupon_empty = Utils.findRequiredViewAsType(source, R.id.li_coupon_empty, "field 'li_coupon_empty'", LinearLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CouponActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_my_coupon_list = null;
    target.spf_pull_refresh = null;
    target.li_coupon_empty = null;
    target.progress = null;

    // This class's fields are cleared before the parent's, the reverse of the order used during
    // construction.
    super.unbind();
  }
}
