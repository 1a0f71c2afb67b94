/*
 * Binds the notice header's views into a TeamTimelineAdapter.HeaderHolder and wires its close icon
 * to the holder's viewOnClick. The constructor looks up each view by id in the inflated source
 * view and writes it into the holder's fields. unbind later nulls those fields and removes the
 * click listener, so the two calls pair up once per holder.
 */
package com.dalritix.dalritix.team.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TeamTimelineAdapter$HeaderHolder_ViewBinding implements Unbinder {
  private TeamTimelineAdapter.HeaderHolder target;

  /**
   * Kept so unbind can remove the listener from the same view after the holder's own field has
   * been cleared.
   */
  private View viewIvNoticeClose;

  @UiThread
  public TeamTimelineAdapter$HeaderHolder_ViewBinding(
      final TeamTimelineAdapter.HeaderHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.li_notice_layout = Utils.findRequiredViewAsType(source, R.id.li_notice_layout, "field 'li_notice_layout'", LinearLayout.class);
    target.tv_notice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tv_notice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_notice_close, "field 'iv_notice_close' and method 'viewOnClick'");
    target.iv_notice_close = Utils.castView(view, R.id.iv_notice_close, "field 'iv_notice_close'", ImageView.class);
    viewIvNoticeClose = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewOnClick(clickedView);
      }
    });
    target.tv_notice_management = Utils.findRequiredViewAsType(source, R.id.tv_notice_management, "field 'tv_notice_management'", TextView.class);
    target.tv_notice_title = Utils.findRequiredViewAsType(source, R.id.tv_notice_title, "field 'tv_notice_title'", TextView.class);
    target.tv_notice_content = Utils.findRequiredViewAsType(source, R.id.tv_notice_content, "field 'tv_notice_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamTimelineAdapter.HeaderHolder target = this.target;
    // Nulling target before anything else makes a second unbind throw here instead of touching
    // fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.li_notice_layout = null;
    target.tv_notice = null;
    target.iv_notice_close = null;
    target.tv_notice_management = null;
    target.tv_notice_title = null;
    target.tv_notice_content = null;

    viewIvNoticeClose.setOnClickListener(null);
    viewIvNoticeClose = null;
  }
}
