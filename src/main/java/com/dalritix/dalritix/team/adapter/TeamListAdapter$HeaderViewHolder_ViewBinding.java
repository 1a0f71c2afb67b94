/*
 * Connects a TeamListAdapter.HeaderViewHolder to its inflated header layout: the constructor finds
 * the required tv_timeline_all view, casts it into the holder's field and sends its clicks through
 * a DebouncingOnClickListener to headerClick. unbind undoes this once by clearing the field and
 * detaching the listener, and a second call throws.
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

public class TeamListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
    private TeamListAdapter.HeaderViewHolder target;

    /**
     * Keeps the bound view so unbind can remove the click listener from the same view it was
     * attached to.
     */
    private View view2131756430;

    @UiThread
    public TeamListAdapter$HeaderViewHolder_ViewBinding(final TeamListAdapter.HeaderViewHolder target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_timeline_all, "field 'tv_timeline_all' and method 'headerClick'");
        target.tv_timeline_all = Utils.castView(view, R.id.tv_timeline_all, "field 'tv_timeline_all'", TextView.class);
        view2131756430 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.headerClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TeamListAdapter.HeaderViewHolder target = this.target;
        // The first unbind sets target to null, so any later call fails here instead of clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_timeline_all = null;

        view2131756430.setOnClickListener(null);
        view2131756430 = null;
    }
}
