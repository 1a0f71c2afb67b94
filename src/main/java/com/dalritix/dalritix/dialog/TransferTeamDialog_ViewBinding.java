/*
 * Binds the tv_cancel and tv_use text views of TransferTeamDialog and sends clicks on both to its
 * dialogClick, so that method must tell the two apart by view id. Each button view is also kept
 * here, so unbind can detach its listener and clear the dialog's fields.
 */
package com.dalritix.dalritix.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TransferTeamDialog_ViewBinding implements Unbinder {
  private TransferTeamDialog target;

  private View view2131756231;

  private View view2131756432;

  @UiThread
  public TransferTeamDialog_ViewBinding(TransferTeamDialog target) {
    // Uses the dialog window's decor view as the lookup root, so the dialog's content must be set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransferTeamDialog_ViewBinding(final TransferTeamDialog target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view that is not a TextView, throws IllegalStateException here naming the
    // field.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel' and method 'dialogClick'");
    target.tv_cancel = Utils.castView(view, R.id.tv_cancel, "field 'tv_cancel'", TextView.class);
    view2131756231 = view;
    // The listener is debounced, so one fast double tap reaches dialogClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialogClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_use, "field 'tv_use' and method 'dialogClick'");
    target.tv_use = Utils.castView(view, R.id.tv_use, "field 'tv_use'", TextView.class);
    view2131756432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialogClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferTeamDialog target = this.target;
    // Throws on a repeated unbind instead of touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The dialog's fields become null after unbind, so code in the dialog must not use them
    // afterwards.
    target.tv_cancel = null;
    target.tv_use = null;

    view2131756231.setOnClickListener(null);
    view2131756231 = null;
    view2131756432.setOnClickListener(null);
    view2131756432 = null;
  }
}
