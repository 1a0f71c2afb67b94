/*
 * Binds the seven view fields of a coupon row holder to child views found by id under a root view,
 * and later clears them again. The constructor fills every field through ButterKnife's
 * required-view lookup, which fails when a view is missing or has the wrong type. unbind nulls the
 * same fields and can run only once.
 */
package com.dalritix.dalritix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class MyCouponListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyCouponListAdapter.ViewHolder target;

  @UiThread
  public MyCouponListAdapter$ViewHolder_ViewBinding(MyCouponListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The text passed with each id names the field, so a failed lookup reports which field could
    // not be bound.
    target.tv_header_title = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tv_header_title'", TextView.class);
    target.rv_root = Utils.findRequiredViewAsType(source, R.id.rv_root, "field 'rv_root'", RelativeLayout.class);
    target.tv_item_brand = Utils.findRequiredViewAsType(source, R.id.tv_item_brand, "field 'tv_item_brand'", TextView.class);
    target.tv_item_title = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tv_item_title'", TextView.class);
    target.tv_item_date = Utils.findRequiredViewAsType(source, R.id.tv_item_date, "field 'tv_item_date'", TextView.class);
    target.iv_item_image = Utils.findRequiredViewAsType(source, R.id.iv_item_image, "field 'iv_item_image'", ImageView.class);
    target.tv_use_btn = Utils.findRequiredViewAsType(source, R.id.tv_use_btn, "field 'tv_use_btn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCouponListAdapter.ViewHolder target = this.target;
    // The target doubles as a one-shot flag: it is read and then set to null before the fields are
    // cleared, so a second unbind throws instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_header_title = null;
    target.rv_root = null;
    target.tv_item_brand = null;
    target.tv_item_title = null;
    target.tv_item_date = null;
    target.iv_item_image = null;
    target.tv_use_btn = null;
  }
}
