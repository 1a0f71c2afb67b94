/*
 * Connects PurchaseDoneDialog to its layout by looking up each annotated view, storing it in the
 * dialog's field, and routing both button clicks to the dialog's onClick. The two button views are
 * also kept in this object so that unbind can detach their listeners. A binding is usable once:
 * after unbind it holds no target, and a second unbind throws.
 */
package com.dalritix.dalritix.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class PurchaseDoneDialog_ViewBinding implements Unbinder {
  private PurchaseDoneDialog target;

  private View view2131756055;

  private View view2131756056;

  @UiThread
  public PurchaseDoneDialog_ViewBinding(PurchaseDoneDialog target) {
    // Searches from the dialog window's decor view, so setContentView must already have run or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchaseDoneDialog_ViewBinding(final PurchaseDoneDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the field if the id is absent or
    // the view has a different type, so a layout change shows up at bind time rather than as a
    // later null.
    target.tv_item_brand = Utils.findRequiredViewAsType(source, R.id.tv_item_brand, "field 'tv_item_brand'", TextView.class);
    target.tv_item_title = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tv_item_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_go_coupon_btn, "field 'tv_go_coupon_btn' and method 'onClick'");
    target.tv_go_coupon_btn = Utils.castView(view, R.id.tv_go_coupon_btn, "field 'tv_go_coupon_btn'", TextView.class);
    view2131756056 = view;
    // The debouncing listener lets one click through and ignores the rest until it re-enables
    // itself on the next main-thread pass, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_close_btn, "field 'tv_close_btn' and method 'onClick'");
    target.tv_close_btn = Utils.castView(view, R.id.tv_close_btn, "field 'tv_close_btn'", TextView.class);
    view2131756055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_item_image = Utils.findRequiredViewAsType(source, R.id.iv_item_image, "field 'iv_item_image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseDoneDialog target = this.target;
    // Clearing target first makes a repeated unbind fail fast instead of running a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_item_brand = null;
    target.tv_item_title = null;
    target.tv_go_coupon_btn = null;
    target.tv_close_btn = null;
    target.iv_item_image = null;

    // Removing the listeners drops the references to the dialog held by the anonymous listener
    // classes.
    view2131756056.setOnClickListener(null);
    view2131756056 = null;
    view2131756055.setOnClickListener(null);
    view2131756055 = null;
  }
}
