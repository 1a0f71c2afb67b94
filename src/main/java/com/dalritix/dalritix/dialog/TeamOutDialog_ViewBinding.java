/*
 * Binds TeamOutDialog's no and yes text views to its fields and routes both clicks to its
 * viewClick, which chooses what to do by id. The views are kept here as well, so unbind can clear
 * the dialog's fields and detach the listeners.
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

public class TeamOutDialog_ViewBinding implements Unbinder {
  private TeamOutDialog target;

  private View view2131755832;

  private View view2131755833;

  @UiThread
  public TeamOutDialog_ViewBinding(TeamOutDialog target) {
    // The decor-view lookup works only after onCreate has set the content view, that is, once the
    // dialog is being shown.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamOutDialog_ViewBinding(final TeamOutDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the field and viewClick if the id is absent, or from
    // castView if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_dialog_no, "field 'tv_dialog_no' and method 'viewClick'");
    target.tv_dialog_no = Utils.castView(view, R.id.tv_dialog_no, "field 'tv_dialog_no'", TextView.class);
    view2131755832 = view;
    // Taps that arrive before the listener re-enables are dropped, so one double tap on yes cannot
    // fire the callback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dialog_yes, "field 'tv_dialog_yes' and method 'viewClick'");
    target.tv_dialog_yes = Utils.castView(view, R.id.tv_dialog_yes, "field 'tv_dialog_yes'", TextView.class);
    view2131755833 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamOutDialog target = this.target;
    // Rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_dialog_no = null;
    target.tv_dialog_yes = null;

    // Removes the listeners so the anonymous classes no longer hold the dialog.
    view2131755832.setOnClickListener(null);
    view2131755832 = null;
    view2131755833.setOnClickListener(null);
    view2131755833 = null;
  }
}
