/*
 * Binds the views and strings of a TeamTimelineActivity with Butterknife on top of the app-bar
 * bindings of its parent binding class. The constructor first lets the superclass bind its views,
 * then looks up this screen's drawer, lists, refresh layout, progress bars and clickable controls,
 * and routes every click to the activity's onClick through debounced listeners. unbind() reverses
 * this in the opposite order: it clears this class's fields and listeners first, then delegates to
 * the superclass. It may be called only once per binding.
 */
package com.dalritix.dalritix.team.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.AppBarActivity_ViewBinding;
import com.dalritix.dalritix.R;
import com.melnykov.fab.FloatingActionButton;

public class TeamTimelineActivity_ViewBinding extends AppBarActivity_ViewBinding {
  /**
   * Kept separately from any reference in the superclass so this class can detect a repeated
   * unbind() on its own.
   */
  private TeamTimelineActivity target;

  /**
   * Saved so unbind() can detach these listeners even after the activity fields are set to null.
   */
  private View tvGroupJoinView;
  private View fabAddPostView;
  private View liTeamGoOutView;
  private View ivTeamGoOutView;
  private View tvTeamGoOutView;
  private View toolbarBackBtnView;

  @UiThread
  public TeamTimelineActivity_ViewBinding(TeamTimelineActivity target) {
    // Looks views up under the window's decor view, which requires the content view to be set
    // beforehand.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamTimelineActivity_ViewBinding(final TeamTimelineActivity target, View source) {
    // The parent bindings are created before this class's own views are looked up.
    super(target, source);

    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws, naming the field, if the id is missing or the view
    // has another type.
    target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer_layout'", DrawerLayout.class);
    target.ll_intend_layout = Utils.findRequiredViewAsType(source, R.id.ll_intend_layout, "field 'll_intend_layout'", LinearLayout.class);
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    // The join control is both stored in a field and wired to onClick, so it is kept in
    // tvGroupJoinView as well.
    view = Utils.findRequiredView(source, R.id.tv_group_join, "field 'tv_group_join' and method 'onClick'");
    target.tv_group_join = Utils.castView(view, R.id.tv_group_join, "field 'tv_group_join'", TextView.class);
    tvGroupJoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.sl_refresh = Utils.findRequiredViewAsType(source, R.id.sl_refresh, "field 'sl_refresh'", SwipeRefreshLayout.class);
    target.rv_story_list = Utils.findRequiredViewAsType(source, R.id.rv_story_list, "field 'rv_story_list'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fab_add_post, "field 'fab_add_post' and method 'onClick'");
    target.fab_add_post = Utils.castView(view, R.id.fab_add_post, "field 'fab_add_post'", FloatingActionButton.class);
    fabAddPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rv_member_list = Utils.findRequiredViewAsType(source, R.id.rv_member_list, "field 'rv_member_list'", RecyclerView.class);
    target.ll_story_coatchmark = Utils.findRequiredViewAsType(source, R.id.ll_story_coatchmark, "field 'll_story_coatchmark'", LinearLayout.class);
    target.v_bottom_line = Utils.findRequiredView(source, R.id.v_bottom_line, "field 'v_bottom_line'");
    // The go-out row, its icon and its label are each wired to the same onClick, so tapping any of
    // the three reaches the activity with a different clickedView.
    view = Utils.findRequiredView(source, R.id.li_team_go_out, "field 'li_team_go_out' and method 'onClick'");
    target.li_team_go_out = Utils.castView(view, R.id.li_team_go_out, "field 'li_team_go_out'", LinearLayout.class);
    liTeamGoOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_drawer_team_name = Utils.findRequiredViewAsType(source, R.id.tv_drawer_team_name, "field 'tv_drawer_team_name'", TextView.class);
    target.tv_member_count = Utils.findRequiredViewAsType(source, R.id.tv_member_count, "field 'tv_member_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_team_go_out, "field 'iv_team_go_out' and method 'onClick'");
    target.iv_team_go_out = Utils.castView(view, R.id.iv_team_go_out, "field 'iv_team_go_out'", ImageView.class);
    ivTeamGoOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_team_go_out, "field 'tv_team_go_out' and method 'onClick'");
    target.tv_team_go_out = Utils.castView(view, R.id.tv_team_go_out, "field 'tv_team_go_out'", TextView.class);
    tvTeamGoOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_empty_member = Utils.findRequiredViewAsType(source, R.id.tv_empty_member, "field 'tv_empty_member'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBarWaiting = Utils.findRequiredViewAsType(source, R.id.progressBarWaiting, "field 'progressBarWaiting'", ProgressBar.class);
    // Only a click listener is attached for toolbar_back_btn here; no field on the activity is
    // assigned, and the description mentions only the method.
    view = Utils.findRequiredView(source, R.id.toolbar_back_btn, "method 'onClick'");
    toolbarBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });

    // Strings are read once from the root view's resources and are not reset by unbind().
    Context context = source.getContext();
    Resources res = context.getResources();
    target.team_story_join_intend = res.getString(R.string.team_story_join_intend);
    target.error_network = res.getString(R.string.error_network);
    target.team_first_register = res.getString(R.string.team_first_register);
  }

  @Override
  public void unbind() {
    TeamTimelineActivity target = this.target;
    // Guards against a second call, since target is set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawer_layout = null;
    target.ll_intend_layout = null;
    target.tv_group_name = null;
    target.tv_group_join = null;
    target.sl_refresh = null;
    target.rv_story_list = null;
    target.fab_add_post = null;
    target.rv_member_list = null;
    target.ll_story_coatchmark = null;
    target.v_bottom_line = null;
    target.li_team_go_out = null;
    target.tv_drawer_team_name = null;
    target.tv_member_count = null;
    target.iv_team_go_out = null;
    target.tv_team_go_out = null;
    target.tv_empty_member = null;
    target.progressBar = null;
    target.progressBarWaiting = null;

    // Each listener is cleared before its saved reference is dropped, so the views no longer point
    // back to the activity.
    tvGroupJoinView.setOnClickListener(null);
    tvGroupJoinView = null;
    fabAddPostView.setOnClickListener(null);
    fabAddPostView = null;
    liTeamGoOutView.setOnClickListener(null);
    liTeamGoOutView = null;
    ivTeamGoOutView.setOnClickListener(null);
    ivTeamGoOutView = null;
    tvTeamGoOutView.setOnClickListener(null);
    tvTeamGoOutView = null;
    toolbarBackBtnView.setOnClickListener(null);
    toolbarBackBtnView = null;

    // The superclass is released last, mirroring the constructor, which bound it first.
    super.unbind();
  }
}
