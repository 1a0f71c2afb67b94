/*
 * Binds ReviewDialog's store row, cancel button and confirm button into its fields, and sends
 * every click from them to its single onClick, which tells them apart by id. The views are also
 * kept here, so unbind can clear both the dialog's fields and the listeners. Each binding serves
 * one dialog, once.
 */
package com.dalritix.dalritix.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class ReviewDialog_ViewBinding implements Unbinder {
  private ReviewDialog target;

  private View view2131756059;

  private View view2131756053;

  private View view2131756060;

  @UiThread
  public ReviewDialog_ViewBinding(ReviewDialog target) {
    // Looks inside the window's decor view, so the layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReviewDialog_ViewBinding(final ReviewDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if li_go_store_btn is missing; castView then throws if the view
    // is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.li_go_store_btn, "field 'li_go_store_btn' and method 'onClick'");
    target.li_go_store_btn = Utils.castView(view, R.id.li_go_store_btn, "field 'li_go_store_btn'", LinearLayout.class);
    view2131756059 = view;
    // Because the listener is debounced, a double tap on the store row sends one store intent
    // rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel_btn, "field 'tv_cancel_btn' and method 'onClick'");
    target.tv_cancel_btn = Utils.castView(view, R.id.tv_cancel_btn, "field 'tv_cancel_btn'", TextView.class);
    view2131756053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The confirm button shares onClick with the store row, and the dialog handles both ids the
    // same way.
    view = Utils.findRequiredView(source, R.id.tv_confirm_btn, "field 'tv_confirm_btn' and method 'onClick'");
    target.tv_confirm_btn = Utils.castView(view, R.id.tv_confirm_btn, "field 'tv_confirm_btn'", TextView.class);
    view2131756060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReviewDialog target = this.target;
    // Guards against a second unbind, which would otherwise call methods on views that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the dialog release its view references; the dialog must not use them
    // afterwards.
    target.li_go_store_btn = null;
    target.tv_cancel_btn = null;
    target.tv_confirm_btn = null;

    view2131756059.setOnClickListener(null);
    view2131756059 = null;
    view2131756053.setOnClickListener(null);
    view2131756053 = null;
    view2131756060.setOnClickListener(null);
    view2131756060 = null;
  }
}
