/*
 * Finds the activity's drawer, member list, progress bar, empty-member text and three "go out"
 * views under a source view and writes them into the activity's fields. It also hooks clicks on
 * the three go-out views to mainViewClick and loads the network error string. The constructor must
 * run before unbind. Unbind clears the fields and the click listeners and works only once.
 */
package com.dalritix.dalritix;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DalriTixMainActivity_ViewBinding implements Unbinder {
    private DalriTixMainActivity target;

    private View liTeamGoOutView;
    private View ivTeamGoOutView;
    private View tvTeamGoOutView;

    @UiThread
    public DalriTixMainActivity_ViewBinding(DalriTixMainActivity target) {
        // The one-argument form searches from the window's decor view, so the activity's content
        // view must already be set or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DalriTixMainActivity_ViewBinding(final DalriTixMainActivity target, View source) {
        this.target = target;

        target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer_layout'", DrawerLayout.class);

        // findRequiredView throws if the id is absent; the description string names the field and
        // the method for that error message.
        View viewLiGoOut = Utils.findRequiredView(source, R.id.li_team_go_out, "field 'li_team_go_out' and method 'mainViewClick'");
        target.li_team_go_out = Utils.castView(viewLiGoOut, R.id.li_team_go_out, "field 'li_team_go_out'", LinearLayout.class);
        // The raw view is kept here so unbind can still detach its listener after the activity's
        // field has been nulled.
        liTeamGoOutView = viewLiGoOut;
        viewLiGoOut.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Passing the clicked view lets the single mainViewClick handler tell which of the
                // three go-out views was tapped.
                target.mainViewClick(clickedView);
            }
        });

        target.tv_drawer_team_name = Utils.findRequiredViewAsType(source, R.id.tv_drawer_team_name, "field 'tv_drawer_team_name'", TextView.class);

        target.tv_member_count = Utils.findRequiredViewAsType(source, R.id.tv_member_count, "field 'tv_member_count'", TextView.class);

        target.rv_member_list = Utils.findRequiredViewAsType(source, R.id.rv_member_list, "field 'rv_member_list'", RecyclerView.class);

        View viewIvGoOut = Utils.findRequiredView(source, R.id.iv_team_go_out, "field 'iv_team_go_out' and method 'mainViewClick'");
        target.iv_team_go_out = Utils.castView(viewIvGoOut, R.id.iv_team_go_out, "field 'iv_team_go_out'", ImageView.class);
        ivTeamGoOutView = viewIvGoOut;
        viewIvGoOut.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.mainViewClick(clickedView);
            }
        });

        View viewTvGoOut = Utils.findRequiredView(source, R.id.tv_team_go_out, "field 'tv_team_go_out' and method 'mainViewClick'");
        target.tv_team_go_out = Utils.castView(viewTvGoOut, R.id.tv_team_go_out, "field 'tv_team_go_out'", TextView.class);
        tvTeamGoOutView = viewTvGoOut;
        viewTvGoOut.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.mainViewClick(clickedView);
            }
        });

        target.tv_empty_member = Utils.findRequiredViewAsType(source, R.id.tv_empty_member, "field 'tv_empty_member'", TextView.class);

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);

        // This is a plain string read once from resources, not a view, so unbind leaves it in
        // place.
        target.error_network = source.getContext().getResources().getString(R.string.error_network);
    }

    @CallSuper
    @Override
    public void unbind() {
        DalriTixMainActivity target = this.target;
        // A second call finds target already null and throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later call hit the check above, even if a step below
        // fails.
        this.target = null;

        target.drawer_layout = null;

        target.li_team_go_out = null;

        target.tv_drawer_team_name = null;

        target.tv_member_count = null;

        target.rv_member_list = null;

        target.iv_team_go_out = null;

        target.tv_team_go_out = null;

        target.tv_empty_member = null;

        target.progressBar = null;

        // Removing the listeners drops the anonymous classes' captured reference to the activity,
        // so the views no longer hold it.
        liTeamGoOutView.setOnClickListener(null);
        liTeamGoOutView = null;

        ivTeamGoOutView.setOnClickListener(null);
        ivTeamGoOutView = null;

        tvTeamGoOutView.setOnClickListener(null);
        tvTeamGoOutView = null;
    }
}
