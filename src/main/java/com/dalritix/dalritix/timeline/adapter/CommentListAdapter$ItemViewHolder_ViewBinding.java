/*
 * Binds a comment row's five views into CommentListAdapter.ItemViewHolder and sends taps on the
 * profile image and the report text to its itemViewClick method. The constructor looks up each
 * view by id and remembers the two clickable ones, so unbind can detach their debouncing listeners
 * after clearing the holder's fields. unbind works once per binding and throws on a second call.
 */
package com.dalritix.dalritix.timeline.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class CommentListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private CommentListAdapter.ItemViewHolder target;

    /**
     * Kept for unbind, which must remove these listeners after the holder's view fields are
     * already null.
     */
    private View view2131755639;
    private View view2131755987;

    @UiThread
    public CommentListAdapter$ItemViewHolder_ViewBinding(final CommentListAdapter.ItemViewHolder target, View source) {
        this.target = target;

        View view;
        // A missing id or a wrong view type in the comment layout makes binding fail with an
        // exception instead of leaving a null field.
        view = Utils.findRequiredView(source, R.id.iv_profile_img, "field 'iv_profile_img' and method 'itemViewClick'");
        target.iv_profile_img = Utils.castView(view, R.id.iv_profile_img, "field 'iv_profile_img'", ImageView.class);
        view2131755639 = view;
        // Both clickable views share itemViewClick, which picks the action by view id and the
        // comment by the view's tag.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.itemViewClick(clickedView);
            }
        });
        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", TextView.class);
        target.tv_ago_time = Utils.findRequiredViewAsType(source, R.id.tv_ago_time, "field 'tv_ago_time'", TextView.class);
        target.tv_body = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'tv_body'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_comment_report, "field 'tv_comment_report' and method 'itemViewClick'");
        target.tv_comment_report = Utils.castView(view, R.id.tv_comment_report, "field 'tv_comment_report'", TextView.class);
        view2131755987 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.itemViewClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentListAdapter.ItemViewHolder target = this.target;
        // Throws on a second call, since the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_profile_img = null;
        target.tv_nickname = null;
        target.tv_ago_time = null;
        target.tv_body = null;
        target.tv_comment_report = null;

        view2131755639.setOnClickListener(null);
        view2131755639 = null;
        view2131755987.setOnClickListener(null);
        view2131755987 = null;
    }
}
