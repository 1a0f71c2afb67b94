/*
 * Wires MypageFragment's views and click handling to a view hierarchy, and later tears that wiring
 * down. The constructor looks up each required view in source by id and stores it in the
 * fragment's fields. For six of those views it installs a debouncing listener that forwards to
 * myPageClick, and it keeps those views in its own fields. It also reads one string resource into
 * the fragment. unbind works once after the constructor: it nulls the fragment's view fields and
 * detaches the listeners from the stored views.
 */
package com.dalritix.dalritix.fragment.main;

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

/**
 * Holds the bound fragment until unbind; a null target marks the bindings as already cleared.
 */
public class MypageFragment_ViewBinding implements Unbinder {
    private MypageFragment target;

    /**
     * The six view fields keep the clickable views so that unbind can remove their listeners after
     * the fragment's own references are cleared.
     */
    private View view2131755705;
    private View view2131756206;
    private View view2131756203;
    private View view2131756200;
    private View view2131756196;
    private View view2131755501;

    @UiThread
    public MypageFragment_ViewBinding(final MypageFragment target, View source) {
        this.target = target;

        // Scratch variable reused for each clickable view: the view is found once, cast into the
        // field and remembered for unbind, so the same instance gets the listener.
        View view;
        target.iv_profile_background = Utils.findRequiredViewAsType(source, R.id.iv_profile_background, "field 'iv_profile_background'", ImageView.class);
        target.iv_profile_image = Utils.findRequiredViewAsType(source, R.id.iv_profile_image, "field 'iv_profile_image'", ImageView.class);
        target.tv_profile_nickname = Utils.findRequiredViewAsType(source, R.id.tv_profile_nickname, "field 'tv_profile_nickname'", TextView.class);
        // The message names both the field and myPageClick, so a lookup failure reports which
        // binding needed the view.
        view = Utils.findRequiredView(source, R.id.rl_edite_profile, "field 'rl_edite_profile' and method 'myPageClick'");
        target.rl_edite_profile = Utils.castView(view, R.id.rl_edite_profile, "field 'rl_edite_profile'", RelativeLayout.class);
        view2131755705 = view;
        // DebouncingOnClickListener drops rapid repeat clicks. Each handler passes the tapped view
        // on, so myPageClick can tell the six sources apart by it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myPageClick(p0);
            }
        });
        target.tv_friend_count = Utils.findRequiredViewAsType(source, R.id.tv_friend_count, "field 'tv_friend_count'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_my_dalritix_faq, "field 'rl_my_dalritix_faq' and method 'myPageClick'");
        target.rl_my_dalritix_faq = Utils.castView(view, R.id.rl_my_dalritix_faq, "field 'rl_my_dalritix_faq'", RelativeLayout.class);
        view2131756206 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myPageClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_my_cash_history, "field 'rl_my_cash_history' and method 'myPageClick'");
        target.rl_my_cash_history = Utils.castView(view, R.id.rl_my_cash_history, "field 'rl_my_cash_history'", RelativeLayout.class);
        view2131756203 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myPageClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_my_coupon, "field 'rl_my_coupon' and method 'myPageClick'");
        target.rl_my_coupon = Utils.castView(view, R.id.rl_my_coupon, "field 'rl_my_coupon'", RelativeLayout.class);
        view2131756200 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myPageClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_my_friend_list, "field 'rl_my_friend_list' and method 'myPageClick'");
        target.rl_my_friend_list = Utils.castView(view, R.id.rl_my_friend_list, "field 'rl_my_friend_list'", RelativeLayout.class);
        view2131756196 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myPageClick(p0);
            }
        });
        // The request-count container and its text get no listener, so they have no stored view
        // field and nothing to detach in unbind.
        target.rl_mypage_request_count = Utils.findRequiredViewAsType(source, R.id.rl_mypage_request_count, "field 'rl_mypage_request_count'", RelativeLayout.class);
        target.tv_mypage_request_count = Utils.findRequiredViewAsType(source, R.id.tv_mypage_request_count, "field 'tv_mypage_request_count'", TextView.class);
        // tv_group_name is the one clickable view cast to TextView; the other five clickable views
        // are RelativeLayouts.
        view = Utils.findRequiredView(source, R.id.tv_group_name, "field 'tv_group_name' and method 'myPageClick'");
        target.tv_group_name = Utils.castView(view, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
        view2131755501 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.myPageClick(p0);
            }
        });
        // The string is read once at bind time through source's context, and unbind leaves it in
        // place.
        target.s_my_team_empty = source.getContext().getResources().getString(R.string.s_my_team_empty);
    }

    @Override
    @CallSuper
    public void unbind() {
        MypageFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so any later unbind call fails fast.
        this.target = null;

        target.iv_profile_background = null;
        target.iv_profile_image = null;
        target.tv_profile_nickname = null;
        target.rl_edite_profile = null;
        target.tv_friend_count = null;
        target.rl_my_dalritix_faq = null;
        target.rl_my_cash_history = null;
        target.rl_my_coupon = null;
        target.rl_my_friend_list = null;
        target.rl_mypage_request_count = null;
        target.tv_mypage_request_count = null;
        target.tv_group_name = null;

        // Each listener reaches the fragment through target, so it is removed before its stored
        // view is dropped; these are the six views given listeners in the constructor.
        view2131755705.setOnClickListener(null);
        view2131755705 = null;
        view2131756206.setOnClickListener(null);
        view2131756206 = null;
        view2131756203.setOnClickListener(null);
        view2131756203 = null;
        view2131756200.setOnClickListener(null);
        view2131756200 = null;
        view2131756196.setOnClickListener(null);
        view2131756196 = null;
        view2131755501.setOnClickListener(null);
        view2131755501 = null;
    }
}
