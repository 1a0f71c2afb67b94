/*
 * Binds the five views of a team-rank row holder and sends clicks on its parent layout to the
 * holder's adapterItemClick. The constructor looks up each view by id in the row view, and it
 * throws if a view is missing or has the wrong type. unbind reverses all of this.
 */
package com.dalritix.dalritix.team.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class StepTeamRankAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StepTeamRankAdapter.ViewHolder target;

  /**
   * Kept so unbind can detach the click listener after the holder's fields have been set to null.
   */
  private View viewRlParentLayout;

  @UiThread
  public StepTeamRankAdapter$ViewHolder_ViewBinding(final StepTeamRankAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_parent_layout, "field 'rl_parent_layout' and method 'adapterItemClick'");
    target.rl_parent_layout = Utils.castView(view, R.id.rl_parent_layout, "field 'rl_parent_layout'", RelativeLayout.class);
    viewRlParentLayout = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before it re-enables itself,
    // so a quick double tap reaches adapterItemClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adapterItemClick(p0);
      }
    });
    target.tv_team_rank = Utils.findRequiredViewAsType(source, R.id.tv_team_rank, "field 'tv_team_rank'", TextView.class);
    target.tv_team_name = Utils.findRequiredViewAsType(source, R.id.tv_team_name, "field 'tv_team_name'", TextView.class);
    target.tv_team_walk = Utils.findRequiredViewAsType(source, R.id.tv_team_walk, "field 'tv_team_walk'", TextView.class);
    target.tv_team_average_walk = Utils.findRequiredViewAsType(source, R.id.tv_team_average_walk, "field 'tv_team_average_walk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepTeamRankAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_parent_layout = null;
    target.tv_team_rank = null;
    target.tv_team_name = null;
    target.tv_team_walk = null;
    target.tv_team_average_walk = null;

    // Removing the listener stops a click on a detached row from calling back into the released
    // holder.
    viewRlParentLayout.setOnClickListener(null);
    viewRlParentLayout = null;
  }
}
