/*
 * Connects a HomeFragment to the views of its inflated layout and undoes that connection later.
 * The constructor looks up each view by id under the given root view, stores it in the fragment's
 * field, and hooks nine of those views to the fragment's single onClick method. It also reads four
 * string resources into the fragment. The binding keeps its own references to the nine clickable
 * views so that unbind can detach their listeners after the fragment's fields are cleared. The
 * binding is meant to be unbound exactly once, because a second unbind throws.
 */
package com.dalritix.dalritix.fragment.main;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is non-null from construction until unbind, and unbind uses null
   * here to detect that the bindings are already cleared.
   */
  private HomeFragment target;

  /**
   * These nine fields mirror the clickable views held on the fragment. unbind nulls the fragment's
   * fields first, so it needs these separate references to reach each view and remove its
   * listener.
   */
  private View li_my_cash;
  private View tv_my_coupon;
  private View rl_realtime_winner_info_layout;
  private View rl_menu_watch_btn;
  private View rl_menu_game_btn;
  private View rl_menu_shop_btn;
  private View rl_menu_raffle_btn;
  private View rl_menu_freecash_btn;
  private View rl_menu_friend_btn;

  /**
   * Expects source to be the root of the fragment's inflated layout. Every lookup below is a
   * required lookup, so binding fails right away if any id is absent from that layout or the view
   * has an unexpected type.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // Finds the id under source and casts it to the given class. The quoted text names the field
    // in the error raised when the view is missing or has the wrong type.
    target.iv_main_background = Utils.findRequiredViewAsType(source, R.id.iv_main_background, "field 'iv_main_background'", ImageView.class);
    target.circle_progressview = Utils.findRequiredViewAsType(source, R.id.circle_progressview, "field 'circle_progressview'", CircleProgressView.class);
    target.tv_step_value = Utils.findRequiredViewAsType(source, R.id.tv_step_value, "field 'tv_step_value'", TextView.class);
    target.tv_main_kcal = Utils.findRequiredViewAsType(source, R.id.tv_main_kcal, "field 'tv_main_kcal'", TextView.class);
    target.tv_main_min = Utils.findRequiredViewAsType(source, R.id.tv_main_min, "field 'tv_main_min'", TextView.class);
    target.tv_main_meter = Utils.findRequiredViewAsType(source, R.id.tv_main_meter, "field 'tv_main_meter'", TextView.class);
    // One local view is reused for each clickable view in turn. Each one follows the same steps:
    // find it, cast it into the fragment's field, keep a copy in this binding's field, then attach
    // the click listener.
    View view;
    view = Utils.findRequiredView(source, R.id.li_my_cash, "field 'li_my_cash' and method 'onClick'");
    target.li_my_cash = Utils.castView(view, R.id.li_my_cash, "field 'li_my_cash'", LinearLayout.class);
    li_my_cash = view;
    // Every clickable view forwards to the same target.onClick(v), so that method has to tell the
    // sources apart by v.getId(). The debouncing base class suppresses a rapid second click, so a
    // quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_my_cash = Utils.findRequiredViewAsType(source, R.id.tv_my_cash, "field 'tv_my_cash'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_my_coupon, "field 'tv_my_coupon' and method 'onClick'");
    target.tv_my_coupon = Utils.castView(view, R.id.tv_my_coupon, "field 'tv_my_coupon'", TextView.class);
    tv_my_coupon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rl_cover_base_layout = Utils.findRequiredViewAsType(source, R.id.rl_cover_base_layout, "field 'rl_cover_base_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_realtime_winner_info_layout, "field 'rl_realtime_winner_info_layout' and method 'onClick'");
    target.rl_realtime_winner_info_layout = Utils.castView(view, R.id.rl_realtime_winner_info_layout, "field 'rl_realtime_winner_info_layout'", RelativeLayout.class);
    rl_realtime_winner_info_layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rl_realtime_winner_info = Utils.findRequiredViewAsType(source, R.id.rl_realtime_winner_info, "field 'rl_realtime_winner_info'", RelativeLayout.class);
    target.iv_lotto_winner_item_image = Utils.findRequiredViewAsType(source, R.id.iv_lotto_winner_item_image, "field 'iv_lotto_winner_item_image'", ImageView.class);
    target.iv_invite_new_ribbon = Utils.findRequiredViewAsType(source, R.id.iv_invite_new_ribbon, "field 'iv_invite_new_ribbon'", ImageView.class);
    target.tv_lotto_winner_time = Utils.findRequiredViewAsType(source, R.id.tv_lotto_winner_time, "field 'tv_lotto_winner_time'", TextView.class);
    target.tv_lotto_winner_msg = Utils.findRequiredViewAsType(source, R.id.tv_lotto_winner_msg, "field 'tv_lotto_winner_msg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_menu_watch_btn, "field 'rl_menu_watch_btn' and method 'onClick'");
    target.rl_menu_watch_btn = Utils.castView(view, R.id.rl_menu_watch_btn, "field 'rl_menu_watch_btn'", RelativeLayout.class);
    rl_menu_watch_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_menu_game_btn, "field 'rl_menu_game_btn' and method 'onClick'");
    target.rl_menu_game_btn = Utils.castView(view, R.id.rl_menu_game_btn, "field 'rl_menu_game_btn'", RelativeLayout.class);
    rl_menu_game_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_menu_shop_btn, "field 'rl_menu_shop_btn' and method 'onClick'");
    target.rl_menu_shop_btn = Utils.castView(view, R.id.rl_menu_shop_btn, "field 'rl_menu_shop_btn'", RelativeLayout.class);
    rl_menu_shop_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_menu_raffle_btn, "field 'rl_menu_raffle_btn' and method 'onClick'");
    target.rl_menu_raffle_btn = Utils.castView(view, R.id.rl_menu_raffle_btn, "field 'rl_menu_raffle_btn'", RelativeLayout.class);
    rl_menu_raffle_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_menu_freecash_btn, "field 'rl_menu_freecash_btn' and method 'onClick'");
    target.rl_menu_freecash_btn = Utils.castView(view, R.id.rl_menu_freecash_btn, "field 'rl_menu_freecash_btn'", RelativeLayout.class);
    rl_menu_freecash_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_menu_friend_btn, "field 'rl_menu_friend_btn' and method 'onClick'");
    target.rl_menu_friend_btn = Utils.castView(view, R.id.rl_menu_friend_btn, "field 'rl_menu_friend_btn'", RelativeLayout.class);
    rl_menu_friend_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_friend_title = Utils.findRequiredViewAsType(source, R.id.tv_friend_title, "field 'tv_friend_title'", TextView.class);
    target.tv_friend_viral_cash = Utils.findRequiredViewAsType(source, R.id.tv_friend_viral_cash, "field 'tv_friend_viral_cash'", TextView.class);
    // The strings are resolved once, at bind time, from the context of the bound view, so they
    // follow that context's configuration as it was when the binding was made.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.home_menu_friend_title = res.getString(R.string.home_menu_friend_title);
    target.home_menu_friend_des = res.getString(R.string.home_menu_friend_des);
    target.friend_invite = res.getString(R.string.friend_invite);
    target.friend_invite_des = res.getString(R.string.friend_invite_des);
  }

  /**
   * Subclasses that override this must call it, because it is what releases the fragment's
   * references and the click listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second call fails here, so callers must unbind each binding exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding is marked as cleared before any field is touched, so it cannot be used again
    // afterwards.
    this.target = null;

    // Only the view fields are nulled, which keeps the fragment from holding views beyond their
    // lifetime. The four string fields set in the constructor stay in place.
    target.iv_main_background = null;
    target.circle_progressview = null;
    target.tv_step_value = null;
    target.tv_main_kcal = null;
    target.tv_main_min = null;
    target.tv_main_meter = null;
    target.li_my_cash = null;
    target.tv_my_cash = null;
    target.tv_my_coupon = null;
    target.rl_cover_base_layout = null;
    target.rl_realtime_winner_info_layout = null;
    target.rl_realtime_winner_info = null;
    target.iv_lotto_winner_item_image = null;
    target.iv_invite_new_ribbon = null;
    target.tv_lotto_winner_time = null;
    target.tv_lotto_winner_msg = null;
    target.rl_menu_watch_btn = null;
    target.rl_menu_game_btn = null;
    target.rl_menu_shop_btn = null;
    target.rl_menu_raffle_btn = null;
    target.rl_menu_freecash_btn = null;
    target.rl_menu_friend_btn = null;
    target.tv_friend_title = null;
    target.tv_friend_viral_cash = null;

    // Each anonymous listener captures target. Removing the listeners stops the views from keeping
    // the fragment reachable through them.
    li_my_cash.setOnClickListener(null);
    li_my_cash = null;
    tv_my_coupon.setOnClickListener(null);
    tv_my_coupon = null;
    rl_realtime_winner_info_layout.setOnClickListener(null);
    rl_realtime_winner_info_layout = null;
    rl_menu_watch_btn.setOnClickListener(null);
    rl_menu_watch_btn = null;
    rl_menu_game_btn.setOnClickListener(null);
    rl_menu_game_btn = null;
    rl_menu_shop_btn.setOnClickListener(null);
    rl_menu_shop_btn = null;
    rl_menu_raffle_btn.setOnClickListener(null);
    rl_menu_raffle_btn = null;
    rl_menu_freecash_btn.setOnClickListener(null);
    rl_menu_freecash_btn = null;
    rl_menu_friend_btn.setOnClickListener(null);
    rl_menu_friend_btn = null;
  }
}
