/*
 * Shows the user's cash balance history. On creation it sets up the screen, logs an entry event
 * and requests the point history over Retrofit, then fills the current, accumulated, used, expired
 * and soon-to-expire labels from the response. View fields and strings are filled by the matching
 * view binding, so they must be bound before requestHistory's callback writes to them. Taps on the
 * used-cash label, its description or the ask icon toggle a helper image, and a tap on the parent
 * layout hides it.
 */
package com.dalritix.dalritix.mypage.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.PointHistory;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 내 캐쉬 이력
 *
 */

public class MyCashHistoryActivity extends AppBarActivity
{

    @BindView( R.id.li_parent )
    LinearLayout li_parent;

    @BindString( R.string.cash_history_done_extinction )
    String cash_history_done_extinction;

    @BindString( R.string.cash_history_extinction )
    String cash_history_extinction;

    @BindString( R.string.error_network )
    String error_network;

    @BindView( R.id.tv_total_current_cash )
    TextView tv_total_current_cash;

    @BindView( R.id.tv_stack_cash )
    TextView tv_stack_cash;

    @BindView( R.id.tv_my_used_cash )
    TextView tv_my_used_cash;

    @BindView( R.id.tv_cash_used_total )
    TextView tv_cash_used_total;

    @BindView( R.id.tv_cash_used_des )
    TextView tv_cash_used_des;

    @BindView( R.id.iv_ask_used )
    ImageView iv_ask_used;

    @BindView( R.id.tv_deleted_month )
    TextView tv_deleted_month;

    @BindView( R.id.tv_deleted_cash )
    TextView tv_deleted_cash;

    @BindView( R.id.tv_delete_schedule_month )
    TextView tv_delete_schedule_month;

    @BindView( R.id.tv_delete_schedule_cash )
    TextView tv_delete_schedule_cash;

    @BindView( R.id.iv_helper_des )
    ImageView iv_helper_des;

    /**
     * Set from the latest successful response before the labels are filled.
     */
    private PointHistory.Result mPointHistory;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_my_cash_history );
        setAppBarTitle( R.string.cash_history );

        // When the screen is shown over the lock screen, a toast shows the lockscreen_dismiss
        // message; loading continues either way.
        KeyguardManager keyguardManager = ( KeyguardManager ) getSystemService( Context.KEYGUARD_SERVICE );
        if( keyguardManager.inKeyguardRestrictedInputMode() )
        {
            Toast.makeText( this, getString( R.string.lockscreen_dismiss ), Toast.LENGTH_LONG ).show();
        }

        // Logs coin_history_enter with no parameters each time onCreate runs.
        FirebaseAnalytics.getInstance( this ).logEvent( "coin_history_enter", new Bundle() );

        requestHistory();
    }

    /**
     * Fetches the history asynchronously with the session token from DalriTixApp; on Android,
     * Retrofit delivers both callbacks on the main thread, so the views can be updated directly.
     */
    private void requestHistory()
    {
        DalriTixAPI service = DalriTixAPI.mRetrofit.create( DalriTixAPI.class );
        Call<PointHistory> call = service.getPointHistory( DalriTixApp.token );
        call.enqueue( new Callback<PointHistory>()
        {
            // Any transport failure shows the generic network error; the labels keep their
            // previous text.
            @Override public void onFailure( Call<PointHistory> call, Throwable t )
            {
                Toast.makeText( MyCashHistoryActivity.this, error_network, Toast.LENGTH_SHORT ).show();
            }

            @Override public void onResponse( Call<PointHistory> call, Response<PointHistory> response )
            {
                // A non-2xx status falls through silently, with no toast.
                if( response.isSuccessful() )
                {
                    // A body that carries an error object is handled like a network failure, and
                    // no label is filled.
                    if( response.body().getError() != null )
                    {
                        Toast.makeText( MyCashHistoryActivity.this, error_network, Toast.LENGTH_SHORT ).show();
                        return;
                    }

                    if( response.body().getResult() != null )
                    {
                        mPointHistory = response.body().getResult();

                        // Each amount is formatted by Utils.numberFormat before display.
                        tv_total_current_cash.setText( Utils.numberFormat( mPointHistory.getCurrentPoint() ) );
                        tv_stack_cash.setText( Utils.numberFormat( mPointHistory.getTotal() ) );
                        tv_my_used_cash.setText( Utils.numberFormat( mPointHistory.getUsedCash() ) );
                        // The expired label uses last month: in January, minusMonths(1) yields 12,
                        // while the scheduled label below uses the current month, 1.
                        tv_deleted_month.setText( String.format( cash_history_done_extinction, new DateTime().minusMonths( 1 ).getMonthOfYear() ) );
                        tv_deleted_cash.setText( Utils.numberFormat( mPointHistory.getExpiredPoint() ) );
                        tv_delete_schedule_month.setText( String.format( cash_history_extinction, new DateTime().getMonthOfYear() ) );
                        tv_delete_schedule_cash.setText( Utils.numberFormat( mPointHistory.getExpiredAtNextMonth() ) );
                    }
                }
            }
        } );
    }

    /**
     * The parent layout only hides the helper image, so a tap outside closes it; the other three
     * views toggle it.
     */
    @OnClick( { R.id.li_parent, R.id.tv_cash_used_total, R.id.tv_cash_used_des, R.id.iv_ask_used } )
    public void activityClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.li_parent:
                if( iv_helper_des.getVisibility() == View.VISIBLE )
                {
                    iv_helper_des.setVisibility( View.GONE );
                }
                break;

            // Same toggle for each help trigger: visible becomes gone, and any other state becomes
            // visible.
            case R.id.tv_cash_used_total:
                if( iv_helper_des.getVisibility() == View.VISIBLE )
                {
                    iv_helper_des.setVisibility( View.GONE );
                }
                else
                {
                    iv_helper_des.setVisibility( View.VISIBLE );
                }
                break;

            case R.id.tv_cash_used_des:
                if( iv_helper_des.getVisibility() == View.VISIBLE )
                {
                    iv_helper_des.setVisibility( View.GONE );
                }
                else
                {
                    iv_helper_des.setVisibility( View.VISIBLE );
                }
                break;

            case R.id.iv_ask_used:
                if( iv_helper_des.getVisibility() == View.VISIBLE )
                {
                    iv_helper_des.setVisibility( View.GONE );
                }
                else
                {
                    iv_helper_des.setVisibility( View.VISIBLE );
                }
                break;
        }
    }
}
