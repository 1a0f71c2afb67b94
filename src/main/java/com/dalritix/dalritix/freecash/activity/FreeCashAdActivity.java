/*
 * Builds a two-tab screen whose pager shows pages from FreeCashViewPagerAdapter. It logs analytics
 * events on entry and on each tab change, and shows either an earnable-cash banner or a team-join
 * row. onCreate reads the launch intent and then builds the tabs and pager. onResume and onPause
 * open and close an IgawCommon session, and onResume also refreshes the stored point balance from
 * the server. getPreference lazily caches the default SharedPreferences, and the fragments reach
 * it by casting their host to this class.
 */
package com.dalritix.dalritix.freecash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalritix.dalritix.AppBarActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.freecash.adapter.FreeCashViewPagerAdapter;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.game.MoviGameWebViewActivity;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.PointHistory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.igaworks.IgawCommon;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeCashAdActivity extends AppBarActivity {

    @BindView(R.id.tl_free_cash_tab)
    TabLayout tl_free_cash_tab;

    @BindView(R.id.vp_free_cash_main)
    ViewPager vp_free_cash_main;

    @BindView(R.id.rl_enable_cash)
    RelativeLayout rl_enable_cash;

    @BindView(R.id.tv_enable_cash)
    TextView tv_enable_cash;

    @BindView(R.id.li_team_event)
    LinearLayout li_team_event;

    /**
     * Set only when TEAM_JOIN_CHECK is false, so the team row opens TeamSearchActivity only in the
     * state where that row is shown.
     */
    private boolean mIsGoTeamSearch = false;

    /**
     * True only when the launch intent carries the flag extra "game_shop"; onBackPressed then
     * opens a game screen before finishing.
     */
    private boolean mIsGameCome = false;


    /**
     * Filled lazily by getPreference. refreshPoint reads this field directly, which works because
     * initView always calls getPreference before the first onResume.
     */
    private SharedPreferences mPref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_free_cash);

        setAppBarTitle(R.string.free_cash_title);

        // Lets this screen appear over the lock screen and dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // initData must read the intent before any back press can consult mIsGameCome.
        initData();

        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The session opened here is closed in onPause, so each visible period has exactly one
        // session.
        IgawCommon.startSession(this);
        // Runs on every resume, not only the first, so the stored POINT value is refreshed each
        // time the screen returns to the front.
        refreshPoint();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IgawCommon.endSession();
    }


    private void initData() {

        // The entry event is sent with an empty bundle, and analytics exceptions are caught so
        // they cannot stop the screen from opening.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("offerwall_enter", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();

        // The null check comes first because getStringExtra returns null when the extra is absent.
        if (intent.getStringExtra("flag") != null && intent.getStringExtra("flag").equals("game_shop")) {

            mIsGameCome = true;
        }
    }

    private void initView() {
        // Tab order must match the adapter's page order, because the listener below logs position
        // 0 as the tnk offerwall and every other position as adpopcorn.
        tl_free_cash_tab.addTab(tl_free_cash_tab.newTab().setText(getString(R.string.free_cash_center_1)));
        tl_free_cash_tab.addTab(tl_free_cash_tab.newTab().setText(getString(R.string.free_cash_center_2)));

        tl_free_cash_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String eventStr = "";
                // For example, selecting the second tab (position 1) logs offerwall_adpopcorn.
                if (tab.getPosition() == 0) {
                    eventStr = "offerwall_tnk";
                } else {
                    eventStr = "offerwall_adpopcorn";
                }

                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FreeCashAdActivity.this);
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent(eventStr, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        FreeCashViewPagerAdapter freeCashViewPagerAdapter = new FreeCashViewPagerAdapter(getSupportFragmentManager());

        vp_free_cash_main.setAdapter(freeCashViewPagerAdapter);
        // The two listeners below keep tab and pager in sync both ways: swiping moves the tab
        // indicator, and tapping a tab moves the pager.
        vp_free_cash_main.setOffscreenPageLimit(0);
        vp_free_cash_main.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_free_cash_tab));
        tl_free_cash_tab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vp_free_cash_main));

        // Users with TEAM_JOIN_CHECK set see the cash banner; everyone else sees the team-join row
        // with the banner hidden.
        if (getPreference().getBoolean("TEAM_JOIN_CHECK", false) == true) {


            // The banner's visibility and text are set only when this callback returns, so it
            // keeps its layout default until then.
            TnkSession.queryAdvertiseCount(FreeCashAdActivity.this, true, new ServiceCallback() {
                @Override
                public void onReturn(final Context context, final Object result) {
                    int[] arr = (int[]) result;
                    // When the first element is 0, the banner is hidden and LOCKSCREEN_FREE_TNK is
                    // left as it was.
                    if (arr[0] == 0) {
                        rl_enable_cash.setVisibility(View.GONE);
                        return;
                    }
                    rl_enable_cash.setVisibility(View.VISIBLE);
                    // The shown and stored amount is twice the second element: for the result [3,
                    // 150], the banner shows 300 and LOCKSCREEN_FREE_TNK becomes 300.
                    int sumCash = arr[1] * 2;

                    tv_enable_cash.setText(Utils.numberFormat(sumCash) + " 캐시");

                    getPreference().edit().putInt("LOCKSCREEN_FREE_TNK", sumCash).apply();
                }

                @Override
                public void onError(Context context, Throwable e) {
                    super.onError(context, e);
                    e.printStackTrace();
                }
            });
        } else {
            mIsGoTeamSearch = true;
            li_team_event.setVisibility(View.VISIBLE);
            rl_enable_cash.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches point history asynchronously with the app-wide token and stores only currentPoint
     * under POINT. An unsuccessful response, a null result or a network failure leaves the stored
     * value unchanged.
     */
    private void refreshPoint() {
        DalriTixAPI dalriTixAPI = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
        Call<PointHistory> call = dalriTixAPI.getPointHistory(DalriTixApp.token);
        call.enqueue(new Callback<PointHistory>() {
            @Override
            public void onResponse(Call<PointHistory> call, Response<PointHistory> response) {
                if (response.isSuccessful()) {
                    if (response.body().getResult() != null) {
                        int curPoint = response.body().getResult().getCurrentPoint();
                        mPref.edit().putInt("POINT", curPoint).apply();
                    }
                }
            }

            @Override
            public void onFailure(Call<PointHistory> call, Throwable t) {

            }
        });
    }

    /**
     * Returns the cached default preferences and creates them on the first call, so every caller
     * shares one instance.
     */
    public SharedPreferences getPreference() {
        if (mPref != null) {
            return mPref;
        }

        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        return mPref;
    }


    /**
     * Acts only when mIsGoTeamSearch is set, so a click while the banner state is active does
     * nothing.
     */
    @OnClick({R.id.li_team_event})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.li_team_event:
                if (mIsGoTeamSearch == true) {
                    Intent intent = new Intent(this, TeamSearchActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Always finishes. A normal entry only sets a slide-out transition. A game_shop entry first
     * opens GameMainActivity when MOVI_GAME_URL is missing or empty, and MoviGameWebViewActivity
     * otherwise.
     */
    @Override
    public void onBackPressed() {
        if (mIsGameCome == false) {
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
        } else if (TextUtils.isEmpty(SP.getInstance().getString("MOVI_GAME_URL", null))) {
            Intent intent = new Intent(this, GameMainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MoviGameWebViewActivity.class);
            startActivity(intent);
        }



        finish();
    }

}
