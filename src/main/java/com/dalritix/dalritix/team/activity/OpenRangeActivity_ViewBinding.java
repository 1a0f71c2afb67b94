/*
 * Binds OpenRangeActivity's annotated fields to views, drawables and a string, and routes clicks
 * on its three clickable views to viewClick. The constructor looks up each view by id, casts it to
 * the field's type and keeps each clickable view so that unbind can later take its listener off.
 * unbind can run only once: it drops the target, nulls the view fields and clears the listeners.
 */
package com.dalritix.dalritix.team.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class OpenRangeActivity_ViewBinding implements Unbinder {
  private OpenRangeActivity target;

  /**
   * Clickable views are held here so unbind can clear their listeners after the target fields are
   * nulled.
   */
  private View view2131756303;

  private View view2131755759;

  private View view2131755761;

  @UiThread
  public OpenRangeActivity_ViewBinding(OpenRangeActivity target) {
    // Uses the window's decor view as the search root, so it must run after setContentView, which
    // OpenRangeActivity calls just before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenRangeActivity_ViewBinding(final OpenRangeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id; the message names the field and method
    // to help find the cause.
    view = Utils.findRequiredView(source, R.id.toolbar_back_btn, "field 'toolbar_back_btn' and method 'viewClick'");
    target.toolbar_back_btn = Utils.castView(view, R.id.toolbar_back_btn, "field 'toolbar_back_btn'", ImageView.class);
    view2131756303 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a fast double tap on back calls
    // viewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    // Views with no click handler are looked up and cast in one step, with no reference kept here.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.li_public_layout, "field 'li_public_layout' and method 'viewClick'");
    target.li_public_layout = Utils.castView(view, R.id.li_public_layout, "field 'li_public_layout'", LinearLayout.class);
    view2131755759 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.li_private_layout, "field 'li_private_layout' and method 'viewClick'");
    target.li_private_layout = Utils.castView(view, R.id.li_private_layout, "field 'li_private_layout'", LinearLayout.class);
    view2131755761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    target.iv_public = Utils.findRequiredViewAsType(source, R.id.iv_public, "field 'iv_public'", ImageView.class);
    target.iv_private = Utils.findRequiredViewAsType(source, R.id.iv_private, "field 'iv_private'", ImageView.class);

    // Drawables and the string come from the source view's context, and so from the activity's
    // theme and resources.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.ic_optionbutton_00 = ContextCompat.getDrawable(context, R.drawable.ic_optionbutton_00);
    target.ic_optionbutton_01 = ContextCompat.getDrawable(context, R.drawable.ic_optionbutton_01);
    target.stroy_wrtite_open_range_title = res.getString(R.string.stroy_wrtite_open_range_title);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenRangeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are nulled; the drawables and the title string stay on the activity.
    target.toolbar_back_btn = null;
    target.toolbar_title = null;
    target.li_public_layout = null;
    target.li_private_layout = null;
    target.iv_public = null;
    target.iv_private = null;

    // Taking the listeners off drops the anonymous classes that hold the final target reference.
    view2131756303.setOnClickListener(null);
    view2131756303 = null;
    view2131755759.setOnClickListener(null);
    view2131755759 = null;
    view2131755761.setOnClickListener(null);
    view2131755761 = null;
  }
}
