/*
 * Binds the seven views of a member-rank row holder and sends clicks on the profile image to the
 * holder's viewClick. Each view is looked up by id in the row view, and a missing view or one of
 * the wrong type throws at bind time. unbind sets every bound field to null, then detaches the
 * click listener. It may run only once.
 */
package com.dalritix.dalritix.team.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TeamInRankAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TeamInRankAdapter.ViewHolder target;

  /**
   * Holds the profile image so unbind can remove its listener after the holder's field is already
   * null.
   */
  private View viewProfileImg;

  @UiThread
  public TeamInRankAdapter$ViewHolder_ViewBinding(final TeamInRankAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tv_rank_number = Utils.findRequiredViewAsType(source, R.id.tv_rank_number, "field 'tv_rank_number'", TextView.class);
    // Only the profile image gets a click listener from this class; the rest of the row has none.
    view = Utils.findRequiredView(source, R.id.iv_member_profile_img, "field 'iv_member_profile_img' and method 'viewClick'");
    target.iv_member_profile_img = Utils.castView(view, R.id.iv_member_profile_img, "field 'iv_member_profile_img'", ImageView.class);
    viewProfileImg = view;
    // Debouncing ignores a repeat click that arrives before the listener re-enables itself, so a
    // quick double tap reaches viewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.iv_rank_round = Utils.findRequiredViewAsType(source, R.id.iv_rank_round, "field 'iv_rank_round'", ImageView.class);
    target.iv_rank_crown = Utils.findRequiredViewAsType(source, R.id.iv_rank_crown, "field 'iv_rank_crown'", ImageView.class);
    target.tv_member_step = Utils.findRequiredViewAsType(source, R.id.tv_member_step, "field 'tv_member_step'", TextView.class);
    target.tv_member_everage_step = Utils.findRequiredViewAsType(source, R.id.tv_member_everage_step, "field 'tv_member_everage_step'", TextView.class);
    target.tv_user_nickname = Utils.findRequiredViewAsType(source, R.id.tv_user_nickname, "field 'tv_user_nickname'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamInRankAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_rank_number = null;
    target.iv_member_profile_img = null;
    target.iv_rank_round = null;
    target.iv_rank_crown = null;
    target.tv_member_step = null;
    target.tv_member_everage_step = null;
    target.tv_user_nickname = null;

    viewProfileImg.setOnClickListener(null);
    viewProfileImg = null;
  }
}
