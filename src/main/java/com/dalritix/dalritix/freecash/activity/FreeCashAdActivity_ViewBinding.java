/*
 * Binds FreeCashAdActivity's five view fields from the layout, after the superclass binds the app
 * bar views. Clicks on the team-join row are routed to the activity's onClick through a debouncing
 * listener. unbind reverses all of this: it clears the fields and the click listener, and it may
 * run only once.
 */
package com.dalritix.dalritix.freecash.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.AppBarActivity_ViewBinding;
import com.dalritix.dalritix.R;

public class FreeCashAdActivity_ViewBinding extends AppBarActivity_ViewBinding {
    /**
     * Held so that unbind can clear the activity's fields; null after unbinding.
     */
    private FreeCashAdActivity target;

    /**
     * Kept separately so unbind can remove the click listener from the row view.
     */
    private View viewLiTeamEvent;

    @UiThread
    public FreeCashAdActivity_ViewBinding(FreeCashAdActivity target) {
        // Searches from the window's decor view, so the activity's content view must be set before
        // this binding is created.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FreeCashAdActivity_ViewBinding(final FreeCashAdActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, naming the field
        // in the message.
        target.tl_free_cash_tab = Utils.findRequiredViewAsType(source, R.id.tl_free_cash_tab, "field 'tl_free_cash_tab'", TabLayout.class);
        target.vp_free_cash_main = Utils.findRequiredViewAsType(source, R.id.vp_free_cash_main, "field 'vp_free_cash_main'", ViewPager.class);
        target.rl_enable_cash = Utils.findRequiredViewAsType(source, R.id.rl_enable_cash, "field 'rl_enable_cash'", RelativeLayout.class);
        target.tv_enable_cash = Utils.findRequiredViewAsType(source, R.id.tv_enable_cash, "field 'tv_enable_cash'", TextView.class);
        viewLiTeamEvent = Utils.findRequiredView(source, R.id.li_team_event, "field 'li_team_event' and method 'onClick'");
        target.li_team_event = Utils.castView(viewLiTeamEvent, R.id.li_team_event, "field 'li_team_event'", LinearLayout.class);
        // DebouncingOnClickListener drops closely spaced repeat clicks, so one fast double tap
        // does not open the team search screen twice.
        viewLiTeamEvent.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        FreeCashAdActivity target = this.target;

        // A second call throws, because the first call already nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.tl_free_cash_tab = null;
        target.vp_free_cash_main = null;
        target.rl_enable_cash = null;
        target.tv_enable_cash = null;
        target.li_team_event = null;

        viewLiTeamEvent.setOnClickListener(null);
        viewLiTeamEvent = null;

        // The superclass unbinds last, after this class has cleared its own fields.
        super.unbind();
    }
}
