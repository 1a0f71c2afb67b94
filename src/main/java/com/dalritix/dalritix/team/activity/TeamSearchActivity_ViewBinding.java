/*
 * Binds the views and string resources of a TeamSearchActivity to its fields with Butterknife, and
 * clears those bindings again. The constructor looks up each required view under a root view,
 * casts it, stores it on the activity, and attaches debounced click listeners that all forward to
 * the activity's single onClick. unbind() must run at most once after construction: it nulls the
 * activity's view fields, then detaches the listeners through the view references kept here.
 */
package com.dalritix.dalritix.team.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TeamSearchActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); a null value marks the bindings as already
   * released.
   */
  private TeamSearchActivity target;

  /**
   * These clickable views are kept here so unbind() can remove their listeners after the
   * activity's own fields have been set to null.
   */
  private View toolbarBackBtnView;
  private View ivGroupSearchView;
  private View ivSearchDeleteView;
  private View tvUseGroupNameView;

  @UiThread
  public TeamSearchActivity_ViewBinding(TeamSearchActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamSearchActivity_ViewBinding(final TeamSearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.toolbar_back_btn, "field 'toolbar_back_btn' and method 'onClick'");
    target.toolbar_back_btn = Utils.castView(view, R.id.toolbar_back_btn, "field 'toolbar_back_btn'", ImageView.class);
    toolbarBackBtnView = view;
    // The debouncing listener drops rapid repeat clicks; all four clickable views call the same
    // onClick, so the activity must branch on clickedView's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views that only need a field, with no click handler, are found and cast in one step.
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.et_group_search = Utils.findRequiredViewAsType(source, R.id.et_group_search, "field 'et_group_search'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_group_search, "field 'iv_group_search' and method 'onClick'");
    target.iv_group_search = Utils.castView(view, R.id.iv_group_search, "field 'iv_group_search'", ImageView.class);
    ivGroupSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search_delete, "field 'iv_search_delete' and method 'onClick'");
    target.iv_search_delete = Utils.castView(view, R.id.iv_search_delete, "field 'iv_search_delete'", ImageView.class);
    ivSearchDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.ll_intro_layout = Utils.findRequiredViewAsType(source, R.id.ll_intro_layout, "field 'll_intro_layout'", LinearLayout.class);
    target.tv_my_nickname = Utils.findRequiredViewAsType(source, R.id.tv_my_nickname, "field 'tv_my_nickname'", TextView.class);
    target.ll_dismatch_layout = Utils.findRequiredViewAsType(source, R.id.ll_dismatch_layout, "field 'll_dismatch_layout'", LinearLayout.class);
    target.tv_dismatch_group = Utils.findRequiredViewAsType(source, R.id.tv_dismatch_group, "field 'tv_dismatch_group'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_use_group_name, "field 'tv_use_group_name' and method 'onClick'");
    target.tv_use_group_name = Utils.castView(view, R.id.tv_use_group_name, "field 'tv_use_group_name'", TextView.class);
    tvUseGroupNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rv_recommand_list = Utils.findRequiredViewAsType(source, R.id.rv_recommand_list, "field 'rv_recommand_list'", RecyclerView.class);
    target.rv_search_result_list = Utils.findRequiredViewAsType(source, R.id.rv_search_result_list, "field 'rv_search_result_list'", RecyclerView.class);
    // Bound as a plain View because no narrower type is needed.
    target.v_space = Utils.findRequiredView(source, R.id.v_space, "field 'v_space'");

    // Strings are resolved once from the root view's context at bind time; unbind() leaves them in
    // place.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.team_search_error_msg1 = res.getString(R.string.team_search_error_msg1);
    target.team_search_error_msg2 = res.getString(R.string.team_search_error_msg2);
    target.error_network = res.getString(R.string.error_network);
    target.team_net_register_msg = res.getString(R.string.team_net_register_msg);
    target.group_search_recommand = res.getString(R.string.group_search_recommand);
    target.team_first_register = res.getString(R.string.team_first_register);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamSearchActivity target = this.target;
    // A second unbind() call fails here, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so a failure partway through still counts as unbound.
    this.target = null;

    target.toolbar_back_btn = null;
    target.toolbar_title = null;
    target.et_group_search = null;
    target.iv_group_search = null;
    target.iv_search_delete = null;
    target.ll_intro_layout = null;
    target.tv_my_nickname = null;
    target.ll_dismatch_layout = null;
    target.tv_dismatch_group = null;
    target.tv_use_group_name = null;
    target.rv_recommand_list = null;
    target.rv_search_result_list = null;
    target.v_space = null;

    // Listeners are removed through the saved views, not through the activity fields nulled above.
    toolbarBackBtnView.setOnClickListener(null);
    toolbarBackBtnView = null;
    ivGroupSearchView.setOnClickListener(null);
    ivGroupSearchView = null;
    ivSearchDeleteView.setOnClickListener(null);
    ivSearchDeleteView = null;
    tvUseGroupNameView.setOnClickListener(null);
    tvUseGroupNameView = null;
  }
}
