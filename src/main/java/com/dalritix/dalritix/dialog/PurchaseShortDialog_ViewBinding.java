/*
 * Wires the three clickable views of PurchaseShortDialog to its onClick without storing any of
 * them in the dialog. Each view is kept only here, so that unbind can remove its listener. Lookups
 * start from the window's decor view unless another root is passed in.
 */
package com.dalritix.dalritix.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class PurchaseShortDialog_ViewBinding implements Unbinder {
  private PurchaseShortDialog target;

  private View view2131756057;

  private View view2131756058;

  private View view2131756024;

  @UiThread
  public PurchaseShortDialog_ViewBinding(PurchaseShortDialog target) {
    // Needs setContentView to have run already, since the decor view is the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchaseShortDialog_ViewBinding(final PurchaseShortDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException mentioning onClick if this id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.li_ad_free_btn, "method 'onClick'");
    view2131756057 = view;
    // The listener is debounced, so rapid repeated taps on any bound view call onClick once until
    // the listener re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.li_invite_btn, "method 'onClick'");
    view2131756058 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_close_btn, "method 'onClick'");
    view2131756024 = view;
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
    PurchaseShortDialog target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only listeners are cleared here, because this binding sets no fields on the dialog.
    view2131756057.setOnClickListener(null);
    view2131756057 = null;
    view2131756058.setOnClickListener(null);
    view2131756058 = null;
    view2131756024.setOnClickListener(null);
    view2131756024 = null;
  }
}
