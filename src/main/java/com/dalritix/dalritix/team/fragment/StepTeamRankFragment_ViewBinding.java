/*
 * Connects a StepTeamRankFragment to its inflated layout. The constructor finds each required view
 * in source and stores it in the fragment's fields. It attaches debounced click listeners to four
 * views, all of which forward to rankViewClick, and it copies two colors and two strings out of
 * the view's context. unbind reverses the view part: it nulls the view fields and detaches the
 * listeners. The constructor must run before unbind, and unbind may succeed only once per binding.
 */
package com.dalritix.dalritix.team.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class StepTeamRankFragment_ViewBinding implements Unbinder {

	private StepTeamRankFragment target; //팀랭킹 화면

	@UiThread
	public StepTeamRankFragment_ViewBinding(final StepTeamRankFragment target, View source) {
		this.target = target;

		//팀 참여 알림기능 레이아웃
		target.rl_group_join = Utils.findRequiredViewAsType(source, R.id.rl_group_join, "field 'rl_group_join'", RelativeLayout.class);
		// findRequiredView throws if source has no view with this id. The description names both
		// the field and the click method, so the error says which binding failed.
		View view = Utils.findRequiredView(source, R.id.iv_intend_popup_close, "field 'iv_intend_popup_close' and method 'rankViewClick'");
		target.iv_intend_popup_close = Utils.castView(view, R.id.iv_intend_popup_close, "field 'iv_intend_popup_close'", ImageView.class);
		// The raw view is kept in a field of this class because unbind needs it to detach the
		// listener after the fragment's own field has already been nulled.
		popupCloseView = view;
		// A DebouncingOnClickListener ignores a click that arrives while a previous debounced
		// click is still being dispatched, so a fast double tap reaches rankViewClick once. All
		// four clickable views share that one handler, which must tell them apart by the id of p0.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.rankViewClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_team_join, "field 'tv_team_join' and method 'rankViewClick'");
		target.tv_team_join = Utils.castView(view, R.id.tv_team_join, "field 'tv_team_join'", TextView.class);
		teamJoinView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.rankViewClick(p0);
			}
		});

		//나의 팀 랭킹 정보 영역
		target.rl_my_team_rank_layout = Utils.findRequiredViewAsType(source, R.id.rl_my_team_rank_layout, "field 'rl_my_team_rank_layout'", RelativeLayout.class);
		target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);

		//오늘 순위
		view = Utils.findRequiredView(source, R.id.tv_today_rank, "field 'tv_today_rank' and method 'rankViewClick'");
		target.tv_today_rank = Utils.castView(view, R.id.tv_today_rank, "field 'tv_today_rank'", TextView.class);
		todayRankView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.rankViewClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_stack_rank, "field 'tv_stack_rank' and method 'rankViewClick'");
		target.tv_stack_rank = Utils.castView(view, R.id.tv_stack_rank, "field 'tv_stack_rank'", TextView.class);
		stackRankView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.rankViewClick(p0);
			}
		});

		//팀 리스트 정보 영역
		target.sl_refresh = Utils.findRequiredViewAsType(source, R.id.sl_refresh, "field 'sl_refresh'", SwipeRefreshLayout.class);
		target.rv_group_rank_list = Utils.findRequiredViewAsType(source, R.id.rv_group_rank_list, "field 'rv_group_rank_list'", RecyclerView.class);

		target.tv_my_rank = Utils.findRequiredViewAsType(source, R.id.tv_my_rank, "field 'tv_my_rank'", TextView.class);
		target.tv_team_name = Utils.findRequiredViewAsType(source, R.id.tv_team_name, "field 'tv_team_name'", TextView.class);
		target.tv_my_steps = Utils.findRequiredViewAsType(source, R.id.tv_my_steps, "field 'tv_my_steps'", TextView.class);
		// Resource values are copied into plain fields at bind time, and unbind leaves them in
		// place because it clears only view references.
		Context context = source.getContext();
		Resources res = context.getResources();

		//color list
		target.c_383838 = ContextCompat.getColor(context, R.color.c_383838);
		target.c_c7c7c7 = ContextCompat.getColor(context, R.color.c_c7c7c7);

		//string
		target.rank_out = res.getString(R.string.rank_out);
		target.error_network = res.getString(R.string.error_network);
	}

	@Override
	@CallSuper
	public void unbind() {
		StepTeamRankFragment target = this.target;
		// A second unbind finds target already null and throws instead of touching views from an
		// old layout.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		//팀 참여 알림기능 레이아웃
		target.rl_group_join = null;
		target.iv_intend_popup_close = null;
		target.tv_team_join = null;

		//나의 팀 랭킹 정보 영역
		target.rl_my_team_rank_layout = null;
		target.tv_date = null;
		target.tv_today_rank = null;
		target.tv_stack_rank = null;

		//팀 리스트 정보 영역
		target.sl_refresh = null;
		target.rv_group_rank_list = null;

		target.tv_my_rank = null;
		target.tv_team_name = null;
		target.tv_my_steps = null;

		// Listeners are removed through the held views rather than the fragment's fields, which
		// were nulled above. Setting a null listener also drops each anonymous listener's
		// reference back to target.
		popupCloseView.setOnClickListener(null);
		popupCloseView = null;
		teamJoinView.setOnClickListener(null);
		teamJoinView = null;
		todayRankView.setOnClickListener(null);
		todayRankView = null;
		stackRankView.setOnClickListener(null);
		stackRankView = null;
	}

	/**
	 * These views are held only so unbind can detach their listeners, and they are null after
	 * unbind.
	 */
	private View popupCloseView;
	private View teamJoinView;
	private View todayRankView;
	private View stackRankView;
}
