/*
 * Wires MyCashHistoryActivity's annotated fields to its views and string resources, and hooks the
 * four clickable views to activityClick. The constructor looks up each required view in the source
 * hierarchy and casts it to the field's type. It keeps the clickable ones in private fields so
 * unbind can detach their listeners later. unbind clears each view field it set on the activity,
 * removes the listeners and then lets the parent binding clear its own fields; calling it twice
 * throws.
 */
package com.dalritix.dalritix.mypage.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalritix.dalritix.AppBarActivity_ViewBinding;
import com.dalritix.dalritix.R;

public class MyCashHistoryActivity_ViewBinding extends AppBarActivity_ViewBinding
{
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private MyCashHistoryActivity target;

    /**
     * Clickable views are kept here because the activity's fields are nulled before their
     * listeners are removed.
     */
    private View viewLiParent;

    private View viewCashUsedTotal;

    private View viewCashUsedDes;

    private View viewAskUsed;

    /**
     * Binds against the window's decor view, so the content view must already be set when this
     * runs.
     */
    @UiThread
    public MyCashHistoryActivity_ViewBinding( MyCashHistoryActivity target )
    {
        this( target, target.getWindow().getDecorView() );
    }

    @UiThread
    public MyCashHistoryActivity_ViewBinding( final MyCashHistoryActivity target, View source )
    {
        // The parent binds its own fields first, using the same source view.
        super( target, source );

        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout; the description string
        // names the field and method in that error message.
        view = Utils.findRequiredView( source, R.id.li_parent, "field 'li_parent' and method 'activityClick'" );
        target.li_parent = Utils.castView( view, R.id.li_parent, "field 'li_parent'", LinearLayout.class );
        viewLiParent = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, then forwards the clicked view to
        // activityClick, whose switch branches on its id.
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick( View clickedView )
            {
                target.activityClick( clickedView );
            }
        } );
        // Non-clickable views use findRequiredViewAsType, which looks up and casts in one step and
        // fails if the view is missing or of another type.
        target.tv_total_current_cash = Utils.findRequiredViewAsType( source, R.id.tv_total_current_cash, "field 'tv_total_current_cash'", TextView.class );
        target.tv_stack_cash = Utils.findRequiredViewAsType( source, R.id.tv_stack_cash, "field 'tv_stack_cash'", TextView.class );
        target.tv_my_used_cash = Utils.findRequiredViewAsType( source, R.id.tv_my_used_cash, "field 'tv_my_used_cash'", TextView.class );
        view = Utils.findRequiredView( source, R.id.tv_cash_used_total, "field 'tv_cash_used_total' and method 'activityClick'" );
        target.tv_cash_used_total = Utils.castView( view, R.id.tv_cash_used_total, "field 'tv_cash_used_total'", TextView.class );
        viewCashUsedTotal = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick( View clickedView )
            {
                target.activityClick( clickedView );
            }
        } );
        view = Utils.findRequiredView( source, R.id.tv_cash_used_des, "field 'tv_cash_used_des' and method 'activityClick'" );
        target.tv_cash_used_des = Utils.castView( view, R.id.tv_cash_used_des, "field 'tv_cash_used_des'", TextView.class );
        viewCashUsedDes = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick( View clickedView )
            {
                target.activityClick( clickedView );
            }
        } );
        view = Utils.findRequiredView( source, R.id.iv_ask_used, "field 'iv_ask_used' and method 'activityClick'" );
        target.iv_ask_used = Utils.castView( view, R.id.iv_ask_used, "field 'iv_ask_used'", ImageView.class );
        viewAskUsed = view;
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick( View clickedView )
            {
                target.activityClick( clickedView );
            }
        } );
        target.tv_deleted_month = Utils.findRequiredViewAsType( source, R.id.tv_deleted_month, "field 'tv_deleted_month'", TextView.class );
        target.tv_deleted_cash = Utils.findRequiredViewAsType( source, R.id.tv_deleted_cash, "field 'tv_deleted_cash'", TextView.class );
        target.tv_delete_schedule_month = Utils.findRequiredViewAsType( source, R.id.tv_delete_schedule_month, "field 'tv_delete_schedule_month'", TextView.class );
        target.tv_delete_schedule_cash = Utils.findRequiredViewAsType( source, R.id.tv_delete_schedule_cash, "field 'tv_delete_schedule_cash'", TextView.class );
        target.iv_helper_des = Utils.findRequiredViewAsType( source, R.id.iv_helper_des, "field 'iv_helper_des'", ImageView.class );

        // Strings are read once from resources at bind time, so the activity's format strings
        // reflect the configuration that was current at binding.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.cash_history_done_extinction = res.getString( R.string.cash_history_done_extinction );
        target.cash_history_extinction = res.getString( R.string.cash_history_extinction );
        target.error_network = res.getString( R.string.error_network );
    }

    @Override
    public void unbind()
    {
        // Copied to a local so the activity reference can be nulled before its fields are cleared.
        MyCashHistoryActivity target = this.target;
        if( target == null )
        {
            throw new IllegalStateException( "Bindings already cleared." );
        }
        this.target = null;

        target.li_parent = null;
        target.tv_total_current_cash = null;
        target.tv_stack_cash = null;
        target.tv_my_used_cash = null;
        target.tv_cash_used_total = null;
        target.tv_cash_used_des = null;
        target.iv_ask_used = null;
        target.tv_deleted_month = null;
        target.tv_deleted_cash = null;
        target.tv_delete_schedule_month = null;
        target.tv_delete_schedule_cash = null;
        target.iv_helper_des = null;

        // Listeners are removed through the saved views, since the activity's fields were already
        // set to null above.
        viewLiParent.setOnClickListener( null );
        viewLiParent = null;
        viewCashUsedTotal.setOnClickListener( null );
        viewCashUsedTotal = null;
        viewCashUsedDes.setOnClickListener( null );
        viewCashUsedDes = null;
        viewAskUsed.setOnClickListener( null );
        viewAskUsed = null;

        // Parent fields are cleared last.
        super.unbind();
    }

}
