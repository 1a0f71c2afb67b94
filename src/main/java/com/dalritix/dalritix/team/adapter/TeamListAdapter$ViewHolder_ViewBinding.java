/*
 * Connects a TeamListAdapter.ViewHolder to its inflated row layout: the constructor finds the
 * required tv_team_name view, casts it into the holder's field and sends its debounced clicks to
 * onClick. unbind reverses this exactly once, and a repeated call throws.
 */
package com.dalritix.dalritix.team.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.R;

public class TeamListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private TeamListAdapter.ViewHolder target;

    /**
     * Keeps the bound view so unbind can detach its click listener later.
     */
    private View view2131755708;

    @UiThread
    public TeamListAdapter$ViewHolder_ViewBinding(final TeamListAdapter.ViewHolder target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_team_name, "field 'tv_team_name' and method 'onClick'");
        target.tv_team_name = Utils.castView(view, R.id.tv_team_name, "field 'tv_team_name'", TextView.class);
        view2131755708 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TeamListAdapter.ViewHolder target = this.target;
        // Fails on a second unbind, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_team_name = null;

        view2131755708.setOnClickListener(null);
        view2131755708 = null;
    }
}
