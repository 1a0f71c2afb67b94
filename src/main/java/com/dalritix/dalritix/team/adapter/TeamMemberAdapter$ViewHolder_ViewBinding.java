/*
 * Wires a TeamMemberAdapter.ViewHolder to its inflated row. The constructor looks up the three row
 * views and stores them in the holder. It routes clicks on the profile image and on the confirm
 * label to the holder's onItemClick. It also copies in the colors, drawables and strings the
 * holder uses while binding. unbind reverses the view part, and it may run only once after the
 * constructor, because a second call throws.
 */
package com.dalritix.dalritix.team.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TeamMemberAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder that receives the views; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private TeamMemberAdapter.ViewHolder target;

    /**
     * Kept so unbind can detach the click listener from the same view instance it was attached to.
     */
    private View viewIvMemberProfileImg;
    private View viewTvMemberConfirm;

    @UiThread
    public TeamMemberAdapter$ViewHolder_ViewBinding(final TeamMemberAdapter.ViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description in its message if the layout lacks the id,
        // so a missing view fails at bind time instead of surfacing later as a null field.
        view = Utils.findRequiredView(source, R.id.iv_member_profile_img, "field 'iv_member_profile_img' and method 'onItemClick'");
        target.iv_member_profile_img = Utils.castView(view, R.id.iv_member_profile_img, "field 'iv_member_profile_img'", ImageView.class);
        viewIvMemberProfileImg = view;
        // The debouncing listener ignores taps that arrive before the previous click has been
        // handled, so a quick double tap triggers onItemClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });
        target.tv_member_name = Utils.findRequiredViewAsType(source, R.id.tv_member_name, "field 'tv_member_name'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_member_confirm, "field 'tv_member_confirm' and method 'onItemClick'");
        target.tv_member_confirm = Utils.castView(view, R.id.tv_member_confirm, "field 'tv_member_confirm'", TextView.class);
        viewTvMemberConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });

        // Colors, drawables and strings are resolved once per holder against the row's own
        // context, so that context's theme and locale apply.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.c_383838 = ContextCompat.getColor(context, R.color.c_383838);
        target.c_ffffff = ContextCompat.getColor(context, R.color.c_ffffff);
        target.round_box_e5e5e5_stoke_5e5050 = ContextCompat.getDrawable(context, R.drawable.round_box_e5e5e5_stoke_5e5050);
        target.round_box_ffffff_stoke_5e5050 = ContextCompat.getDrawable(context, R.drawable.round_box_ffffff_stoke_5e5050);
        target.round_box_5e5050 = ContextCompat.getDrawable(context, R.drawable.round_box_5e5050);
        target.team_member_friend_end = res.getString(R.string.team_member_friend_end);
        target.team_member_friend_add = res.getString(R.string.team_member_friend_add);
        target.team_member_friend_agree = res.getString(R.string.team_member_friend_agree);
        target.team_member_friend_receive = res.getString(R.string.team_member_friend_receive);
        target.friend_request_done_msg = res.getString(R.string.friend_request_done_msg);
        target.friend_delete_done_msg = res.getString(R.string.friend_delete_done_msg);
        target.error_network = res.getString(R.string.error_network);
    }

    @Override
    @CallSuper
    public void unbind() {
        TeamMemberAdapter.ViewHolder target = this.target;
        // Guards against a double unbind; the holder reference is cleared before its fields are
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the view references and listeners are released; the color, drawable and string
        // fields stay set on the holder.
        target.iv_member_profile_img = null;
        target.tv_member_name = null;
        target.tv_member_confirm = null;

        viewIvMemberProfileImg.setOnClickListener(null);
        viewIvMemberProfileImg = null;
        viewTvMemberConfirm.setOnClickListener(null);
        viewTvMemberConfirm = null;
    }
}
