/*
 * Wires a header row's views into the fields of CommentListAdapter.HeaderViewHolder and sends taps
 * on four of them to its headerViewClick method. The constructor looks up every view by id under
 * the given root view and stores it on the holder. For each clickable view it also keeps a private
 * reference and installs a debouncing listener. unbind reverses this: it clears the holder's
 * fields, detaches those listeners and drops its own references. It works once per binding,
 * because the holder reference it starts from is nulled on the first call.
 */
package com.dalritix.dalritix.timeline.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class CommentListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled; unbind sets it to null, which is how a second unbind call is detected.
     */
    private CommentListAdapter.HeaderViewHolder target;

    /**
     * Clickable views are kept here so unbind can still reach them to remove their listeners after
     * the holder's own fields have been cleared.
     */
    private View view2131755708;
    private View view2131755706;
    private View view2131755743;
    private View view2131755749;

    @UiThread
    public CommentListAdapter$HeaderViewHolder_ViewBinding(final CommentListAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception if the layout has no view with this id, so the
        // header layout must contain every view bound here; castView likewise fails if the view is
        // not an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_profile_image, "field 'iv_profile_image' and method 'headerViewClick'");
        target.iv_profile_image = Utils.castView(view, R.id.iv_profile_image, "field 'iv_profile_image'", ImageView.class);
        view2131755706 = view;
        // Debounced so taps arriving in quick succession are collapsed into one; every clickable
        // header view calls the same headerViewClick, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.headerViewClick(clickedView);
            }
        });
        // Views that only display data are looked up and type-checked in one call and get no
        // listener.
        target.tv_profile_nickname = Utils.findRequiredViewAsType(source, R.id.tv_profile_nickname, "field 'tv_profile_nickname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_team_name, "field 'tv_team_name' and method 'headerViewClick'");
        target.tv_team_name = Utils.castView(view, R.id.tv_team_name, "field 'tv_team_name'", TextView.class);
        view2131755708 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.headerViewClick(clickedView);
            }
        });
        target.tv_item_date = Utils.findRequiredViewAsType(source, R.id.tv_item_date, "field 'tv_item_date'", TextView.class);
        target.rl_location_info = Utils.findRequiredViewAsType(source, R.id.rl_location_info, "field 'rl_location_info'", RelativeLayout.class);
        target.tv_location_text = Utils.findRequiredViewAsType(source, R.id.tv_location_text, "field 'tv_location_text'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_body_image, "field 'iv_body_image' and method 'headerViewClick'");
        target.iv_body_image = Utils.castView(view, R.id.iv_body_image, "field 'iv_body_image'", ImageView.class);
        view2131755743 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.headerViewClick(clickedView);
            }
        });
        target.tv_body_text_title = Utils.findRequiredViewAsType(source, R.id.tv_body_text_title, "field 'tv_body_text_title'", TextView.class);
        target.tv_body_text_msg = Utils.findRequiredViewAsType(source, R.id.tv_body_text_msg, "field 'tv_body_text_msg'", TextView.class);
        target.tv_timeline_hit_count = Utils.findRequiredViewAsType(source, R.id.tv_timeline_hit_count, "field 'tv_timeline_hit_count'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_like_icon, "field 'iv_like_icon' and method 'headerViewClick'");
        target.iv_like_icon = Utils.castView(view, R.id.iv_like_icon, "field 'iv_like_icon'", ImageView.class);
        view2131755749 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.headerViewClick(clickedView);
            }
        });
        target.tv_like_count = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tv_like_count'", TextView.class);
        target.tv_comment_count = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tv_comment_count'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentListAdapter.HeaderViewHolder target = this.target;
        // Guards against double unbinding: the first call nulls target, so a repeat call throws
        // here instead of touching the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the holder's fields drops its references to this row's views.
        target.iv_profile_image = null;
        target.tv_profile_nickname = null;
        target.tv_team_name = null;
        target.tv_item_date = null;
        target.rl_location_info = null;
        target.tv_location_text = null;
        target.iv_body_image = null;
        target.tv_body_text_title = null;
        target.tv_body_text_msg = null;
        target.tv_timeline_hit_count = null;
        target.iv_like_icon = null;
        target.tv_like_count = null;
        target.tv_comment_count = null;

        // Removing the listeners stops these views from holding the anonymous listeners, which
        // capture the holder.
        view2131755706.setOnClickListener(null);
        view2131755706 = null;
        view2131755708.setOnClickListener(null);
        view2131755708 = null;
        view2131755743.setOnClickListener(null);
        view2131755743 = null;
        view2131755749.setOnClickListener(null);
        view2131755749 = null;
    }
}
