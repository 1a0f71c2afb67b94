/*
 * Wires UpdateRequireDialog to its layout with ButterKnife: the constructor looks up each view
 * under a source view, stores it in the dialog's fields, routes both buttons' clicks to the
 * dialog's onClick and loads two strings from resources. The dialog's views must exist before
 * construction, and unbind may be called only once, after which the dialog's view fields are null
 * and the buttons have no listeners.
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

/**
 * Binds UpdateRequireDialog's views, its two strings and the cancel and update clicks; unbind
 * releases the views and listeners.
 */
public class UpdateRequireDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here marks the bindings as already cleared.
   */
  private UpdateRequireDialog target;

  /**
   * Kept only so unbind can remove this button's click listener.
   */
  private View view2130707144;

  private View view2130707370;

  @UiThread
  public UpdateRequireDialog_ViewBinding(UpdateRequireDialog target) {
    // Uses the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup here is a required one, so a missing id stops the binding; the quoted text names
   * the field or method in that failure.
   */
  @UiThread
  public UpdateRequireDialog_ViewBinding(final UpdateRequireDialog target, View source) {
    this.target = target;

    View view;
    // The same view fills the field and gets the click listener, and is also kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_cancel_btn, "field 'tv_cancel_btn' and method 'onClick'");
    target.tv_cancel_btn = Utils.castView(view, R.id.tv_cancel_btn, "field 'tv_cancel_btn'", TextView.class);
    view2130707144 = view;
    // Both buttons forward the clicked view to the one target.onClick, so that handler must tell
    // them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update_btn, "field 'tv_update_btn' and method 'onClick'");
    target.tv_update_btn = Utils.castView(view, R.id.tv_update_btn, "field 'tv_update_btn'", TextView.class);
    view2130707370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views only fill fields and get no listeners, so unbind has nothing more to clear for
    // them.
    target.tv_dialog_title = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'tv_dialog_title'", TextView.class);
    target.tv_dialog_subtitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_subtitle, "field 'tv_dialog_subtitle'", TextView.class);
    target.tv_dialog_msg = Utils.findRequiredViewAsType(source, R.id.tv_dialog_msg, "field 'tv_dialog_msg'", TextView.class);
    target.v_divider = Utils.findRequiredView(source, R.id.v_divider, "field 'v_divider'");

    // The strings come from the source view's context, so they follow that context's
    // configuration, such as its locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.dialog_update_force_msg_1 = res.getString(R.string.dialog_update_force_msg_1);
    target.dialog_update_force_msg_2 = res.getString(R.string.dialog_update_force_msg_2);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateRequireDialog target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_cancel_btn = null;
    target.tv_update_btn = null;
    target.tv_dialog_title = null;
    target.tv_dialog_subtitle = null;
    target.tv_dialog_msg = null;
    target.v_divider = null;

    // Removing the listeners drops the anonymous classes that hold the dialog, so the views no
    // longer keep it reachable.
    view2130707144.setOnClickListener(null);
    view2130707144 = null;
    view2130707370.setOnClickListener(null);
    view2130707370 = null;
  }
}
