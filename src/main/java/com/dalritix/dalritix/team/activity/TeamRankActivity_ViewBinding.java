/*
 * Binds the team rank screen's views, colors and strings into a TeamRankActivity using Butter
 * Knife helpers, and undoes that binding in unbind. The constructor looks up each required view
 * inside a source view, which defaults to the window's decor view. It wires both rank tabs to the
 * one rankViewClick handler through debouncing listeners, then resolves colors and strings from
 * the source's context. The two clickable views are kept in fields so unbind can detach their
 * listeners, and unbind can run only once, because it clears the target reference.
 */
package com.dalritix.dalritix.team.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.AppBarActivity_ViewBinding;
import com.dalritix.dalritix.R;

public class TeamRankActivity_ViewBinding extends AppBarActivity_ViewBinding {
  /**
   * Held until unbind; a null value marks the bindings as cleared, so a second unbind throws.
   */
  private TeamRankActivity target;

  /**
   * Kept separately so unbind can remove the click listener after the target's own fields have
   * been nulled.
   */
  private View tvTodayRankView;
  private View tvStackRankView;

  @UiThread
  public TeamRankActivity_ViewBinding(TeamRankActivity target) {
    // Searches the whole window, so the activity's content view must already be set, or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamRankActivity_ViewBinding(final TeamRankActivity target, View source) {
    // The parent binding handles the app bar views from the same source before this class binds
    // its own.
    super(target, source);

    this.target = target;

    View view;
    target.li_empty_view = Utils.findRequiredViewAsType(source, R.id.li_empty_view, "field 'li_empty_view'", LinearLayout.class);
    target.li_temp_rank_view = Utils.findRequiredViewAsType(source, R.id.li_temp_rank_view, "field 'li_temp_rank_view'", LinearLayout.class);
    target.tv_rank_date = Utils.findRequiredViewAsType(source, R.id.tv_rank_date, "field 'tv_rank_date'", TextView.class);
    // Fetched once as a plain View, so the same instance is both cast into the field and given the
    // listener; the description string only feeds the error message when the view is missing.
    view = Utils.findRequiredView(source, R.id.tv_today_rank, "field 'tv_today_rank' and method 'rankViewClick'");
    target.tv_today_rank = Utils.castView(view, R.id.tv_today_rank, "field 'tv_today_rank'", TextView.class);
    tvTodayRankView = view;
    // The debouncing listener suppresses rapid repeated clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both tabs call the same handler, which has to tell them apart by the view it receives.
        target.rankViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_stack_rank, "field 'tv_stack_rank' and method 'rankViewClick'");
    target.tv_stack_rank = Utils.castView(view, R.id.tv_stack_rank, "field 'tv_stack_rank'", TextView.class);
    tvStackRankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rankViewClick(v);
      }
    });
    target.rl_my_rank_layout = Utils.findRequiredViewAsType(source, R.id.rl_my_rank_layout, "field 'rl_my_rank_layout'", RelativeLayout.class);
    target.tv_my_rank = Utils.findRequiredViewAsType(source, R.id.tv_my_rank, "field 'tv_my_rank'", TextView.class);
    target.iv_profile_img = Utils.findRequiredViewAsType(source, R.id.iv_profile_img, "field 'iv_profile_img'", ImageView.class);
    target.tv_my_nickname = Utils.findRequiredViewAsType(source, R.id.tv_my_nickname, "field 'tv_my_nickname'", TextView.class);
    target.tv_my_step = Utils.findRequiredViewAsType(source, R.id.tv_my_step, "field 'tv_my_step'", TextView.class);
    target.rv_group_in_rank_list = Utils.findRequiredViewAsType(source, R.id.rv_group_in_rank_list, "field 'rv_group_in_rank_list'", RecyclerView.class);

    // Colors and strings are resolved from the source view's context, so they follow that
    // context's configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.c_383838 = ContextCompat.getColor(context, R.color.c_383838);
    target.c_c7c7c7 = ContextCompat.getColor(context, R.color.c_c7c7c7);
    target.rank_out = res.getString(R.string.rank_out);
    target.error_network = res.getString(R.string.error_network);
  }

  @Override
  public void unbind() {
    TeamRankActivity target = this.target;
    // Guard against a double unbind, which would otherwise run into already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.li_empty_view = null;
    target.li_temp_rank_view = null;
    target.tv_rank_date = null;
    target.tv_today_rank = null;
    target.tv_stack_rank = null;
    target.rl_my_rank_layout = null;
    target.tv_my_rank = null;
    target.iv_profile_img = null;
    target.tv_my_nickname = null;
    target.tv_my_step = null;
    target.rv_group_in_rank_list = null;

    // Clearing the listeners drops the views' references to the anonymous listeners, which capture
    // the target.
    tvTodayRankView.setOnClickListener(null);
    tvTodayRankView = null;
    tvStackRankView.setOnClickListener(null);
    tvStackRankView = null;

    // The parent unbinds last, after this class's fields are cleared.
    super.unbind();
  }
}
