/*
 * Lists the user's coupons from the server in a pinned-section list, reloading on every resume and
 * on pull-to-refresh. Each refresh builds a getMyCoupon request whose handler hides the spinners,
 * parses the "result" array, and then either shows the empty layout or installs a new
 * MyCouponListAdapter. When the ACTIVITY_TYPE extra is TYPE_BUY_ITEM or TYPE_LOTTO, the screen may
 * also offer a review dialog, gated by values in the default shared preferences. The app bar menu
 * opens the shop FAQ in a web view, and back closes the screen with a slide-out animation.
 */
package com.dalritix.dalritix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.adapter.MyCouponListAdapter;
import com.dalritix.dalritix.dialog.ReviewDialog;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class CouponActivity extends AppBarActivity implements AppBarActivity.OnAppBarMenuClickListener {
    /**
     * Intent extra key read by showReviewPopup; its value decides whether the review dialog is
     * offered and which checks apply.
     */
    public static final String ACTIVITY_TYPE = "activityType";

    public static final int TYPE_BUY_ITEM = 111;
    public static final int TYPE_LOTTO = 112;

    @BindView( R.id.rv_my_coupon_list )
    PinnedSectionListView rv_my_coupon_list;

    @BindView( R.id.spf_pull_refresh )
    SwipeRefreshLayout spf_pull_refresh;

    @BindView( R.id.li_coupon_empty )
    LinearLayout li_coupon_empty;

    @BindView( R.id.progress )
    ProgressBar progress;

    private SharedPreferences mPref;

    /**
     * Holds the ACTIVITY_TYPE extra once showReviewPopup has read it; it stays -1 when the extra
     * is absent, and -1 shows no dialog.
     */
    private int mCouponActivityType = -1;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_coupon );
        setAppBarTitle( R.string.main_coupon );
        setAppBarMenuImage( R.drawable.ic_faq );
        setOnAppBarMenuClickListener( this );

        mPref = PreferenceManager.getDefaultSharedPreferences( this );
        // Lets the coupon screen appear over the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        initView();

        // A failure in analytics is caught and logged so it cannot stop the screen from opening.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent( "coupon_enter", bundle );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    private void initView() {
        rv_my_coupon_list.setShadowVisible( false );
        spf_pull_refresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        } );

        // The list itself is not loaded here; the first load comes from refresh() in onResume.
        showReviewPopup();
    }

    private void refresh() {
        JsonObjectRequest request = RestClient.getMyCoupon( new ResponseHandler() {
            @Override
            public void handleResponse( final JSONObject response ) {
                try {
                    // Both the initial spinner and the pull-to-refresh indicator are cleared
                    // before parsing, so they stop even if parsing throws.
                    progress.setVisibility( View.GONE );
                    if( spf_pull_refresh.isRefreshing() ) {
                        spf_pull_refresh.setRefreshing( false );
                    }

                    ArrayList content = ResponseParser.parseCouponList( response.getJSONArray( "result" ) );
                    // An empty result shows the empty layout and leaves whatever adapter is
                    // already set unchanged.
                    if( content.size() == 0 ) {
                        li_coupon_empty.setVisibility( View.VISIBLE );
                        return;
                    }

                    li_coupon_empty.setVisibility( View.GONE );
                    MyCouponListAdapter adapter = new MyCouponListAdapter( CouponActivity.this, content );
                    rv_my_coupon_list.setAdapter( adapter );
                } catch( Exception e ) {
                    // A missing "result" key or a parse error ends up here and is shown the same
                    // way as an empty list.
                    e.printStackTrace();
                    li_coupon_empty.setVisibility( View.VISIBLE );
                }
            }
        } );

        // The request goes onto the app-wide queue held by DalriTixApp.
        DalriTixApp app = (DalriTixApp)getApplication();
        app.requestQueue().add( request );
    }

    @Override
    public void onAppBarMenuClick() {
        Intent intent = new Intent( this, DalriTixCommonWebviewActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra( "url", AppConstants.DALRITIX_SHOP_FAQ_URL );
        intent.putExtra( "title", getString( R.string.shop_faq ) );
        startActivity( intent );
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish() so that the closing screen slides out to the right instead of
        // using the default transition.
        overridePendingTransition( R.anim.none, R.anim.slide_out_right );
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    // Shows the review dialog unless it was dismissed within the last 7 days
    private void showReviewPopup() {
        mCouponActivityType = getIntent().getIntExtra( ACTIVITY_TYPE, -1 );

        // The buy-item path offers the dialog only while PREFERENCE_REVIEW_CLICKED is false; the
        // lotto path below skips that check and applies only the seven-day cancel window.
        if( mCouponActivityType == TYPE_BUY_ITEM ) {
            if( !mPref.getBoolean( "PREFERENCE_REVIEW_CLICKED", false ) ) {
                String lastPreferDatetime = mPref.getString( "PREFERENCE_REVIEW_CANCEL_DATETIME", null );
                // A stored cancel time of the 1st at 10:00, plus 7 days, gives the 8th at 10:00;
                // the dialog returns only once the current time is past that, and a missing value
                // shows it at once.
                if( lastPreferDatetime == null || new DateTime( lastPreferDatetime ).plusDays( 7 ).isBefore( new DateTime() ) ) {
                    new ReviewDialog( CouponActivity.this ).show();
                }
            }
        } else if( mCouponActivityType == TYPE_LOTTO ) {
            String lastPreferDatetime = mPref.getString( "PREFERENCE_REVIEW_CANCEL_DATETIME", null );
            if( lastPreferDatetime == null || new DateTime( lastPreferDatetime ).plusDays( 7 ).isBefore( new DateTime() ) ) {
                new ReviewDialog( CouponActivity.this ).show();
            }
        }
    }
}
