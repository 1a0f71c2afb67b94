/*
 * Binds the views of one timeline post row into a TeamTimelineAdapter.ViewHolder and routes clicks
 * on eight of them to the holder's viewClick. Each clickable view is looked up, cast to its field
 * type, stored both in the holder and in a private field here, and given a debouncing listener;
 * the other views are only looked up and cast. unbind reverses this: it clears the holder's
 * seventeen fields, then detaches and drops the eight listeners. The constructor must run before
 * unbind, and unbind may run only once.
 */
package com.dalritix.dalritix.team.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.view.SquareImageView;

public class TeamTimelineAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder that receives the views; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private TeamTimelineAdapter.ViewHolder target;

  /**
   * Each of these eight fields holds the same view as the matching holder field, so its listener
   * can still be removed after the holder field is nulled.
   */
  private View viewProfileImage;

  private View viewBodyImage;

  private View viewContentLayout;

  private View viewBodyTextTitle;

  private View viewBodyTextMsg;

  private View viewLikeButton;

  private View viewCommentButton;

  private View viewReportButton;

  @UiThread
  public TeamTimelineAdapter$ViewHolder_ViewBinding(final TeamTimelineAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Reused for every clickable lookup; each value is copied into its own field before the next
    // lookup overwrites it.
    View view;
    // findRequiredView throws IllegalStateException naming the field and method if the id is
    // absent from the inflated layout; castView then throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_profile_image, "field 'iv_profile_image' and method 'viewClick'");
    target.iv_profile_image = Utils.castView(view, R.id.iv_profile_image, "field 'iv_profile_image'", ImageView.class);
    viewProfileImage = view;
    // All eight listeners call the same viewClick, which tells the views apart by id;
    // DebouncingOnClickListener drops rapid repeat clicks first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewClick(clickedView);
      }
    });
    // Views with no click handler are fetched and cast in one step and are not kept here, since
    // unbind has no listener to remove from them.
    target.tv_profile_nickname = Utils.findRequiredViewAsType(source, R.id.tv_profile_nickname, "field 'tv_profile_nickname'", TextView.class);
    target.tv_team_name = Utils.findRequiredViewAsType(source, R.id.tv_team_name, "field 'tv_team_name'", TextView.class);
    target.tv_item_date = Utils.findRequiredViewAsType(source, R.id.tv_item_date, "field 'tv_item_date'", TextView.class);
    target.rl_location_info = Utils.findRequiredViewAsType(source, R.id.rl_location_info, "field 'rl_location_info'", RelativeLayout.class);
    target.tv_location_text = Utils.findRequiredViewAsType(source, R.id.tv_location_text, "field 'tv_location_text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_body_image, "field 'iv_body_image' and method 'viewClick'");
    // Cast to SquareImageView, the field's declared type, so a layout with a plain ImageView under
    // this id fails here.
    target.iv_body_image = Utils.castView(view, R.id.iv_body_image, "field 'iv_body_image'", SquareImageView.class);
    viewBodyImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.li_content_layout, "field 'li_content_layout' and method 'viewClick'");
    target.li_content_layout = Utils.castView(view, R.id.li_content_layout, "field 'li_content_layout'", LinearLayout.class);
    viewContentLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_body_text_title, "field 'tv_body_text_title' and method 'viewClick'");
    target.tv_body_text_title = Utils.castView(view, R.id.tv_body_text_title, "field 'tv_body_text_title'", TextView.class);
    viewBodyTextTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_body_text_msg, "field 'tv_body_text_msg' and method 'viewClick'");
    target.tv_body_text_msg = Utils.castView(view, R.id.tv_body_text_msg, "field 'tv_body_text_msg'", TextView.class);
    viewBodyTextMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewClick(clickedView);
      }
    });
    target.tv_timeline_hit_count = Utils.findRequiredViewAsType(source, R.id.tv_timeline_hit_count, "field 'tv_timeline_hit_count'", TextView.class);
    target.tv_like_count = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tv_like_count'", TextView.class);
    target.tv_comment_count = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tv_comment_count'", TextView.class);
    // The like, comment and report rows are RelativeLayouts; their clicks reach viewClick with the
    // bound view, whose tag the adapter sets to the row position.
    view = Utils.findRequiredView(source, R.id.rl_like_btn, "field 'rl_like_btn' and method 'viewClick'");
    target.rl_like_btn = Utils.castView(view, R.id.rl_like_btn, "field 'rl_like_btn'", RelativeLayout.class);
    viewLikeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_comment_btn, "field 'rl_comment_btn' and method 'viewClick'");
    target.rl_comment_btn = Utils.castView(view, R.id.rl_comment_btn, "field 'rl_comment_btn'", RelativeLayout.class);
    viewCommentButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_report_btn, "field 'rl_report_btn' and method 'viewClick'");
    target.rl_report_btn = Utils.castView(view, R.id.rl_report_btn, "field 'rl_report_btn'", RelativeLayout.class);
    viewReportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewClick(clickedView);
      }
    });
    target.iv_like_icon = Utils.findRequiredViewAsType(source, R.id.iv_like_icon, "field 'iv_like_icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamTimelineAdapter.ViewHolder target = this.target;
    // Throwing on a cleared target keeps a second unbind from dereferencing the nulled listener
    // fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the holder fields means the holder no longer references the row's views, even while
    // the holder object itself stays reachable.
    target.iv_profile_image = null;
    target.tv_profile_nickname = null;
    target.tv_team_name = null;
    target.tv_item_date = null;
    target.rl_location_info = null;
    target.tv_location_text = null;
    target.iv_body_image = null;
    target.li_content_layout = null;
    target.tv_body_text_title = null;
    target.tv_body_text_msg = null;
    target.tv_timeline_hit_count = null;
    target.tv_like_count = null;
    target.tv_comment_count = null;
    target.rl_like_btn = null;
    target.rl_comment_btn = null;
    target.rl_report_btn = null;
    target.iv_like_icon = null;

    // Listeners are detached before their fields are dropped; each anonymous listener captures
    // target, so leaving it on a view would keep the holder reachable from that view.
    viewProfileImage.setOnClickListener(null);
    viewProfileImage = null;
    viewBodyImage.setOnClickListener(null);
    viewBodyImage = null;
    viewContentLayout.setOnClickListener(null);
    viewContentLayout = null;
    viewBodyTextTitle.setOnClickListener(null);
    viewBodyTextTitle = null;
    viewBodyTextMsg.setOnClickListener(null);
    viewBodyTextMsg = null;
    viewLikeButton.setOnClickListener(null);
    viewLikeButton = null;
    viewCommentButton.setOnClickListener(null);
    viewCommentButton = null;
    viewReportButton.setOnClickListener(null);
    viewReportButton = null;
  }
}
