/*
 * Binds PurchaseDialog's seven TextView fields and its onClick handler to views under a given
 * root, and reads the point label string from that root's resources. The two buttons get
 * debouncing listeners that forward to onClick. Their views are kept so unbind can detach the
 * listeners. unbind works once and then throws.
 */
package com.dalritix.dalritix.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class PurchaseDialog_ViewBinding implements Unbinder {
  private PurchaseDialog target;

  private View view2131756053;

  private View view2131756054;

  @UiThread
  public PurchaseDialog_ViewBinding(PurchaseDialog target) {
    // Searches from the decor view, which holds the dialog's content only after setContentView;
    // the PurchaseDialog constructor calls it before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchaseDialog_ViewBinding(final PurchaseDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its id is missing from source, so the layout must contain all seven
    // ids.
    target.tv_item_brand = Utils.findRequiredViewAsType(source, R.id.tv_item_brand, "field 'tv_item_brand'", TextView.class);
    target.tv_item_title = Utils.findRequiredViewAsType(source, R.id.tv_item_title, "field 'tv_item_title'", TextView.class);
    target.tv_item_price = Utils.findRequiredViewAsType(source, R.id.tv_item_price, "field 'tv_item_price'", TextView.class);
    target.tv_cash_now = Utils.findRequiredViewAsType(source, R.id.tv_cash_now, "field 'tv_cash_now'", TextView.class);
    target.tv_cash_remain = Utils.findRequiredViewAsType(source, R.id.tv_cash_remain, "field 'tv_cash_remain'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel_btn, "field 'tv_cancel_btn' and method 'onClick'");
    target.tv_cancel_btn = Utils.castView(view, R.id.tv_cancel_btn, "field 'tv_cancel_btn'", TextView.class);
    view2131756053 = view;
    // Debounced, so a quick double tap on buy posts the handler message once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_buy_btn, "field 'tv_buy_btn' and method 'onClick'");
    target.tv_buy_btn = Utils.castView(view, R.id.tv_buy_btn, "field 'tv_buy_btn'", TextView.class);
    view2131756054 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });

    // The label is read through source's context, so it follows that context's resources and
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.STRING_CASH = res.getString(R.string.point);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw at the check above.
    this.target = null;

    target.tv_item_brand = null;
    target.tv_item_title = null;
    target.tv_item_price = null;
    target.tv_cash_now = null;
    target.tv_cash_remain = null;
    target.tv_cancel_btn = null;
    target.tv_buy_btn = null;

    // STRING_CASH keeps its value; only the view fields and listeners are cleared.
    view2131756053.setOnClickListener(null);
    view2131756053 = null;
    view2131756054.setOnClickListener(null);
    view2131756054 = null;
  }
}
