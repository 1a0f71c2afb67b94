/*
 * Connects a timeline row holder to its inflated layout. Eighteen views are looked up by id into
 * the holder's fields, and ten of them get listeners that all call the same viewClick method,
 * which tells them apart by view id. Each clickable view is also kept in a private field so unbind
 * can remove its listener after the holder fields are nulled. Binding happens once in the
 * constructor, and unbind may run only once afterwards.
 */
package com.dalritix.dalritix.adapter;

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

public class TimelineListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; its nullness is what marks the bindings as already released.
   */
  private TimelineListAdapter.ViewHolder target;

  /**
   * The ten View fields below each hold one clickable view found in the constructor, one per
   * listener, and exist only so unbind can detach those listeners.
   */
  private View view2131755764;

  private View view2131755745;

  private View view2131755746;

  private View view2131755950;

  private View view2131755706;

  private View view2131755708;

  private View view2131755952;

  private View view2131755743;

  private View view2131755953;

  private View view2131755955;

  @UiThread
  public TimelineListAdapter$ViewHolder_ViewBinding(
      final TimelineListAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // Each clickable view follows the same three steps: a required lookup as View, a cast into the
    // typed holder field, then storing it in its own field before the listener is attached. A
    // missing id or a view of the wrong class makes the lookup or cast throw, naming the field in
    // the message.
    view = Utils.findRequiredView(source, R.id.iv_profile_image, "field 'iv_profile_image' and method 'viewClick'");
    target.iv_profile_image = Utils.castView(view, R.id.iv_profile_image, "field 'iv_profile_image'", ImageView.class);
    view2131755706 = view;
    // The anonymous listener captures the constructor parameter target, which is why that
    // parameter is final; all ten listeners forward to target.viewClick, so per-view behaviour
    // lives entirely in that method's switch on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    target.tv_profile_nickname = Utils.findRequiredViewAsType(source, R.id.tv_profile_nickname, "field 'tv_profile_nickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_team_name, "field 'tv_team_name' and method 'viewClick'");
    target.tv_team_name = Utils.castView(view, R.id.tv_team_name, "field 'tv_team_name'", TextView.class);
    view2131755708 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    target.tv_item_date = Utils.findRequiredViewAsType(source, R.id.tv_item_date, "field 'tv_item_date'", TextView.class);
    target.rl_location_info = Utils.findRequiredViewAsType(source, R.id.rl_location_info, "field 'rl_location_info'", RelativeLayout.class);
    target.tv_location_text = Utils.findRequiredViewAsType(source, R.id.tv_location_text, "field 'tv_location_text'", TextView.class);
    // The body image is cast to SquareImageView rather than ImageView, so the layout must declare
    // that class for this id or the cast fails.
    view = Utils.findRequiredView(source, R.id.iv_body_image, "field 'iv_body_image' and method 'viewClick'");
    target.iv_body_image = Utils.castView(view, R.id.iv_body_image, "field 'iv_body_image'", SquareImageView.class);
    view2131755743 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.li_content_layout, "field 'li_content_layout' and method 'viewClick'");
    target.li_content_layout = Utils.castView(view, R.id.li_content_layout, "field 'li_content_layout'", LinearLayout.class);
    view2131755764 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_body_text_title, "field 'tv_body_text_title' and method 'viewClick'");
    target.tv_body_text_title = Utils.castView(view, R.id.tv_body_text_title, "field 'tv_body_text_title'", TextView.class);
    view2131755745 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_body_text_msg, "field 'tv_body_text_msg' and method 'viewClick'");
    target.tv_body_text_msg = Utils.castView(view, R.id.tv_body_text_msg, "field 'tv_body_text_msg'", TextView.class);
    view2131755746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.li_count_layout, "field 'li_count_layout' and method 'viewClick'");
    target.li_count_layout = Utils.castView(view, R.id.li_count_layout, "field 'li_count_layout'", LinearLayout.class);
    view2131755950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    // The three counters and, further down, iv_like_icon are bound without listeners, so they take
    // no part in viewClick.
    target.tv_timeline_hit_count = Utils.findRequiredViewAsType(source, R.id.tv_timeline_hit_count, "field 'tv_timeline_hit_count'", TextView.class);
    target.tv_like_count = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tv_like_count'", TextView.class);
    target.tv_comment_count = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tv_comment_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_like_btn, "field 'rl_like_btn' and method 'viewClick'");
    target.rl_like_btn = Utils.castView(view, R.id.rl_like_btn, "field 'rl_like_btn'", RelativeLayout.class);
    view2131755952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_comment_btn, "field 'rl_comment_btn' and method 'viewClick'");
    target.rl_comment_btn = Utils.castView(view, R.id.rl_comment_btn, "field 'rl_comment_btn'", RelativeLayout.class);
    view2131755953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_report_btn, "field 'rl_report_btn' and method 'viewClick'");
    target.rl_report_btn = Utils.castView(view, R.id.rl_report_btn, "field 'rl_report_btn'", RelativeLayout.class);
    view2131755955 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    target.iv_like_icon = Utils.findRequiredViewAsType(source, R.id.iv_like_icon, "field 'iv_like_icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineListAdapter.ViewHolder target = this.target;
    // Throws on a second call because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All eighteen holder fields are released first; the listeners are then removed through the
    // private fields, which still hold the views.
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
    target.li_count_layout = null;
    target.tv_timeline_hit_count = null;
    target.tv_like_count = null;
    target.tv_comment_count = null;
    target.rl_like_btn = null;
    target.rl_comment_btn = null;
    target.rl_report_btn = null;
    target.iv_like_icon = null;

    // Each listener is removed before its field is nulled, so after unbinding no view still
    // reaches the holder through a listener.
    view2131755706.setOnClickListener(null);
    view2131755706 = null;
    view2131755708.setOnClickListener(null);
    view2131755708 = null;
    view2131755743.setOnClickListener(null);
    view2131755743 = null;
    view2131755764.setOnClickListener(null);
    view2131755764 = null;
    view2131755745.setOnClickListener(null);
    view2131755745 = null;
    view2131755746.setOnClickListener(null);
    view2131755746 = null;
    view2131755950.setOnClickListener(null);
    view2131755950 = null;
    view2131755952.setOnClickListener(null);
    view2131755952 = null;
    view2131755953.setOnClickListener(null);
    view2131755953 = null;
    view2131755955.setOnClickListener(null);
    view2131755955 = null;
  }
}
