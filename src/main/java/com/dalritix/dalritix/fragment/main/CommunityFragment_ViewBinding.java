/*
 * Connects the views and colours of a CommunityFragment layout to that fragment's fields, and
 * later releases them. The constructor looks up each required view by id from the inflated source
 * view and stores it directly on the fragment. It also wires the add-post button to the fragment's
 * viewOnClick and resolves two colour resources into int fields. unbind() must run at most once
 * per binding; it clears every bound view field and detaches the click listener.
 */
package com.dalritix.dalritix.fragment.main;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;
import com.melnykov.fab.FloatingActionButton;

@SuppressWarnings("unchecked")
public class CommunityFragment_ViewBinding implements Unbinder {
  private CommunityFragment target;

  /**
   * Kept apart from target.fab_add_post because unbind nulls that field first and still needs the
   * view to remove its click listener.
   */
  private View fabAddPostView;

  @UiThread
  public CommunityFragment_ViewBinding(final CommunityFragment target, View source) {
    this.target = target;

    target.tl_team_tab = Utils.findRequiredViewAsType(source, R.id.tl_team_tab, "field 'tl_team_tab'", TabLayout.class);
    target.v_team_underline = Utils.findRequiredView(source, R.id.v_team_underline, "field 'v_team_underline'");
    target.sl_refresh = Utils.findRequiredViewAsType(source, R.id.sl_refresh, "field 'sl_refresh'", SwipeRefreshLayout.class);
    target.rv_story_list = Utils.findRequiredViewAsType(source, R.id.rv_story_list, "field 'rv_story_list'", RecyclerView.class);
    target.pb_first_loading = Utils.findRequiredViewAsType(source, R.id.pb_first_loading, "field 'pb_first_loading'", ProgressBar.class);
    target.tv_error = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tv_error'", TextView.class);
    target.li_story_coatchmark = Utils.findRequiredViewAsType(source, R.id.li_story_coatchmark, "field 'li_story_coatchmark'", LinearLayout.class);
    View view;
    // The view is looked up once as a plain View because it is both a bound field and a click
    // source, then cast to the button type.
    view = Utils.findRequiredView(source, R.id.fab_add_post, "field 'fab_add_post' and method 'viewOnClick'");
    target.fab_add_post = Utils.castView(view, R.id.fab_add_post, "field 'fab_add_post'", FloatingActionButton.class);
    fabAddPostView = view;
    // ButterKnife's debouncing listener collapses rapid repeated taps into one call of
    // viewOnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewOnClick(clickedView);
      }
    });
    target.rl_more_loding = Utils.findRequiredViewAsType(source, R.id.rl_more_loding, "field 'rl_more_loding'", RelativeLayout.class);

    // Colours are resolved once, as int values, when the binding is created, using the source
    // view's context.
    Context context = source.getContext();
    target.c_383838 = ContextCompat.getColor(context, R.color.c_383838);
    target.c_c7c7c7 = ContextCompat.getColor(context, R.color.c_c7c7c7);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityFragment target = this.target;
    // Clearing this.target before the fields marks the binding as spent, so a second unbind throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tl_team_tab = null;
    target.v_team_underline = null;
    target.sl_refresh = null;
    target.rv_story_list = null;
    target.pb_first_loading = null;
    target.tv_error = null;
    target.li_story_coatchmark = null;
    target.fab_add_post = null;
    target.rl_more_loding = null;

    // Removing the listener drops the anonymous listener, which captures the fragment, from the
    // button.
    fabAddPostView.setOnClickListener(null);
    fabAddPostView = null;
  }
}
