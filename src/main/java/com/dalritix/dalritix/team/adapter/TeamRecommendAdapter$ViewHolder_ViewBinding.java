/*
 * Connects a TeamRecommendAdapter.ViewHolder to its row. The constructor finds the two labels and
 * the container, and routes container clicks to the holder's onItemClick through a debouncing
 * listener that ignores rapid repeat taps. unbind clears those view fields and detaches the
 * listener; a second call throws.
 */
package com.dalritix.dalritix.team.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TeamRecommendAdapter$ViewHolder_ViewBinding implements Unbinder {
    private TeamRecommendAdapter.ViewHolder target;

    private View viewLiContainer;

    @UiThread
    public TeamRecommendAdapter$ViewHolder_ViewBinding(final TeamRecommendAdapter.ViewHolder target, View source) {
        this.target = target;

        View view;
        target.tv_recommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'tv_recommend'", TextView.class);
        target.tv_currently_users = Utils.findRequiredViewAsType(source, R.id.tv_currently_users, "field 'tv_currently_users'", TextView.class);
        // The container is the only clickable view, so it alone is kept for unbind to detach its
        // listener.
        view = Utils.findRequiredView(source, R.id.li_container, "field 'li_container' and method 'onItemClick'");
        target.li_container = Utils.castView(view, R.id.li_container, "field 'li_container'", LinearLayout.class);
        viewLiContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TeamRecommendAdapter.ViewHolder target = this.target;
        // A null target means unbind already ran. The reference is cleared first, so a repeated
        // call fails at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_recommend = null;
        target.tv_currently_users = null;
        target.li_container = null;

        viewLiContainer.setOnClickListener(null);
        viewLiContainer = null;
    }
}
