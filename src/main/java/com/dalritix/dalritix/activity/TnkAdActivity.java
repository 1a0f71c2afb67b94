/*
 * Shows an offerwall screen whose single pager tab holds TnkAdListFragment, and turns rewards
 * earned there into app points. onCreate registers the user with TnkSession under the stored
 * USER_ID or the device UUID, logs an analytics event, and notes whether the screen was opened
 * from the game shop. It also queries the ad count to toggle the total-point banner and the
 * fragment's list. Each onResume queries the reward balance; a positive balance is spent via
 * purchaseItem and then reported to the server, and only a reply without "error" adds it to the
 * cached POINT preference. Server error types map to explanatory dialogs.
 */
package com.dalritix.dalritix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.fragment.TnkAdListFragment;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseHandler2;
import com.dalritix.dalritix.util.network.RestClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the SDK callbacks and network handlers below; pref is the
 * single source for USER_ID and the cached POINT total.
 */
@Deprecated
public class TnkAdActivity extends BaseActivity {

    /**
     * Row of tab TextViews taken from the tab strip in initViews; onPageSelected recolors its
     * children.
     */
    private LinearLayout st_tab_layout;
    private ViewPager vp_pager;
    private TextView tv_tnkad_use_ad_point;
    private RelativeLayout rl_tnkad_total_point_layout;
    private FrameLayout fr_tabs;
    /**
     * Default shared preferences, read for USER_ID and for the cached POINT total that successful
     * server updates increase.
     */
    private SharedPreferences pref;

    private RewardedVideoAd mVideoAd;

    private int VIDEO_ADMOB_AD_COUNT = 3;
    private int VIDEO_ADMOB_AD_CASH = 0;
    private int VIDEO_UNITY_AD_COUNT = 3;
    private int VIDEO_UNITY_AD_CASH = 0;

    private String VIDEO_TYPE_1 = "VIDEO1";
    private String VIDEO_TYPE_2 = "VIDEO2";


    private CountDownTimer countAdmobDownTimer;
    private CountDownTimer countUnityAdsDownTimer;


    private static final int COUNT_DOWN_INTERVAL = 1000;

    private int ad1Count = 600;
    private int ad2Count = 600;

    private final String defaultGameId = "1166996";

    /**
     * Created in initViews; it serves exactly one page.
     */
    private TabsPagerAdapter adapter;

    /**
     * Set only by setTnkCashInfo; null means the ad-count query reported no ads.
     */
    private String tnkAdTotalCoin = null;

    /**
     * True only when the launching intent carried flag "game_shop"; back and home navigation then
     * return to GameMainActivity instead of simply closing.
     */
    private boolean isBackToGame = false;

    @Override
    public void onBackPressed() {
        // This branching is duplicated in the home case of onOptionsItemSelected; keep the two in
        // step.
        if(!isBackToGame) {
            finish();
            // Called right after finish so the exit slides out to the right instead of using the
            // default transition.
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);

        }else {
            finish();
            // Starting GameMainActivity after finishing returns the user to the game rather than
            // to whatever screen lay below this one.
            startActivity(new Intent(this, GameMainActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnk_adlist);

        // Lets the screen appear over the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        pref = PreferenceManager.getDefaultSharedPreferences(TnkAdActivity.this);
        // With no stored USER_ID the TnkSession user name falls back to the device UUID, so
        // rewards always attach to some identifier.
        com.tnkfactory.ad.TnkSession.setUserName(TnkAdActivity.this, pref.getString("USER_ID", Utils.getDeviceUUID(TnkAdActivity.this)));

        // Analytics failures are caught and printed so they cannot stop the screen from opening.
        try {
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TnkAdActivity.this);
            mFirebaseAnalytics.logEvent("offerwall_enter", new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent getIntent = getIntent();
        // Both a missing extra and any value other than "game_shop" leave isBackToGame false.
        if (getIntent.getStringExtra("flag") != null && getIntent.getStringExtra("flag").equals("game_shop")) {
            isBackToGame = true;
        }

        // The callback touches views assigned by initViews at the end of onCreate and the static
        // TnkAdListFragment.mTnkAdListFragment reference, which must already point at the list
        // fragment when the result arrives.
        TnkSession.queryAdvertiseCount(this, true, new ServiceCallback() {

            @Override
            public void onError(Context context, Throwable throwable) {
                super.onError(context, throwable);
                // Errors are only printed; the banner then keeps the visibility set in its layout.
                throwable.printStackTrace();
            }

            @Override
            public void onReturn(Context context, Object poCount) {

                // The result is cast to an int array: index 0 holds the ad count, index 1 a point
                // amount.
                int[] values = (int[]) poCount;

                if (values[0] == 0) {
                    //광고가 없는 경우
                    rl_tnkad_total_point_layout.setVisibility(View.GONE);
                    setTnkCashInfo(null);
                    // With zero ads the banner is hidden, the stored amount is cleared and the
                    // fragment is told there is no list.
                    TnkAdListFragment.mTnkAdListFragment.setAdList(false);
                } else {
                    //광고가 있는 경우
                    rl_tnkad_total_point_layout.setVisibility(View.VISIBLE);
                    // The amount passed is double the reported value, e.g. values[1] of 150 gives
                    // the formatted form of 300; setTnkCashInfo only checks it for null.
                    setTnkCashInfo(Utils.numberFormat(values[1] * 2));
                    TnkAdListFragment.mTnkAdListFragment.setAdList(true);
                }
            }

        });

        initViews();
    }


    /**
     * Wires the pager to the tab strip and colors the first tab as selected by hand, since
     * onPageSelected does not fire for the initial page.
     */
    private void initViews() {
        tv_tnkad_use_ad_point = (TextView) findViewById(R.id.tv_use_ad_point);
        rl_tnkad_total_point_layout = (RelativeLayout) findViewById(R.id.rl_total_point_layout);
        fr_tabs = (FrameLayout) findViewById(R.id.fr_tabs);

        adapter = new TabsPagerAdapter(getSupportFragmentManager());
        vp_pager = (ViewPager) findViewById(R.id.vp_pager);

        // Set up the ViewPager with the sections adapter.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.st_tab_layout);

        vp_pager.setAdapter(adapter);
        vp_pager.setOffscreenPageLimit(1);
        tabs.setTextSize(Utils.dpToPx(16));
        tabs.setTextColorResource(R.color.text_gray);
        tabs.setViewPager(vp_pager);

        // Assumes the strip's first child is the LinearLayout holding one TextView per tab; the
        // casts below throw otherwise.
        st_tab_layout = (LinearLayout) tabs.getChildAt(0);
        for (int i = 0; i < st_tab_layout.getChildCount(); i++) {
            TextView textView = (TextView) st_tab_layout.getChildAt(i);
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                textView.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the tab at the selected position gets the accent color and the rest are
                // reset to gray, so exactly one tab is highlighted.
                for (int i = 0; i < st_tab_layout.getChildCount(); i++) {
                    TextView textView = (TextView) st_tab_layout.getChildAt(i);
                    if (i == position) {
                        textView.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Stores the amount and, if it is non-null, sets the label to a fixed string resource; the
     * amount itself does not appear in that text, and null leaves the label unchanged.
     */
    public void setTnkCashInfo(String tnkAdTotalCoin) {
        this.tnkAdTotalCoin = tnkAdTotalCoin;
        if (this.tnkAdTotalCoin != null) {
            tv_tnkad_use_ad_point.setText(getString(R.string.point_center_ad_team_join_reward));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same branching as onBackPressed.
                if(!isBackToGame) {
                    finish();
                    overridePendingTransition(R.anim.none, R.anim.slide_out_right);

                }else {
                    finish();
                    startActivity(new Intent(this, GameMainActivity.class));
                }
                return true;
            default:
                // Other menu items fall through to BaseActivity.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so rewards earned in the offerwall are collected as
        // soon as the user comes back.
        checkTnkPoint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each timer is cancelled if present and its reference cleared; an exception from cancel
        // is printed, not rethrown, so destruction always completes.
        if (countAdmobDownTimer != null) {
            try {
                countAdmobDownTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        countAdmobDownTimer = null;

        if (countUnityAdsDownTimer != null) {
            try {
                countUnityAdsDownTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        countUnityAdsDownTimer = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pager adapter for the single offerwall tab; it records each fragment it creates so
     * getFragment can look it up by position.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        private HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

        public TabsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int idx) {
            Fragment f = null;
            switch (idx) {
                case 0:
                    f = TnkAdListFragment.newInstance();
                    break;
                default:
                    break;
            }
            // Positions other than 0 store and return null; getCount keeps the pager at position 0
            // only.
            fragmentMap.put(idx, f);
            return f;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Title of the single tab; any other position has none.
                    return "무료캐시 적립1";
                default:
                    return null;
            }
        }

        /**
         * Returns null for a position whose fragment getItem has not created yet, which includes
         * fragments the pager restores from the FragmentManager without calling getItem.
         */
        public Fragment getFragment(int position) {
            if(fragmentMap != null)
                return fragmentMap.get(position);
            return null;
        }
    }

    private void getIGAWorksVideoAd() {
    }

    /**
     * Reads the advertising ID on AsyncTask's background executor because getAdvertisingIdInfo
     * blocks; the result is only logged, and any of the three caught exceptions just skips the
     * log.
     */
    private void getGoogleADID() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(TnkAdActivity.this);
                    // A null info object logs "null" rather than throwing.
                    String adId = adInfo != null ? adInfo.getId() : null;
                    Utils.LOG("#### 광고 아이디 => " + adId);
                } catch (IOException e) {
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
            }
        });
    }

    /**
     * The returned object is cast to Integer; only a balance above zero triggers consumePoint, so
     * zero or negative balances do nothing.
     */
    private void checkTnkPoint() {
        TnkSession.queryPoint(this, false, new ServiceCallback() {

            @Override
            public void onReturn(Context context, Object pObject) {
                int point = (Integer) pObject;
                if (point > 0) {
                    consumePoint(point);
                }
            }
        });
    }

    /**
     * Spends pointVal from the TnkSession balance under the item name "point" and, once that
     * returns, credits the same amount to the server account. The local POINT total grows only
     * after the server reply carries no error, e.g. a stored 1200 and a pointVal of 300 become
     * 1500.
     */
    private void consumePoint(final int pointVal) {

        TnkSession.purchaseItem(TnkAdActivity.this, pointVal, "point", true, new ServiceCallback() {
            @Override
            public void onReturn(Context context, Object pObject) {

                final int totalPoint = pref.getInt("POINT", 0);
                // Type and subtype are sent as null here, whereas updatePoint sends "VIDEO" and a
                // subtype.
                JsonObjectRequest request = RestClient.updatePoint(pointVal, null, null, pref.getString("USER_ID", "0"), new ResponseHandler2() {

                    @Override
                    public void handleResponse(JSONObject response) {
                        try {
                            // A reply whose "error" field is absent or JSON null counts as
                            // success.
                            if (response.isNull("error")) {
                                // The new total is built from the value read before the request
                                // was sent; it is not re-read when the reply arrives.
                                pref.edit().putInt("POINT", totalPoint + pointVal).apply();

                                AlertDialog.Builder dialog = new AlertDialog.Builder(TnkAdActivity.this);
                                // The %s in the message template is replaced with the credited
                                // amount, e.g. "300".
                                dialog.setTitle(R.string.main_point)
                                        .setMessage(getString(R.string.main_point_charged).replace("%s", String.valueOf(pointVal)))
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                AlertDialog alertDialog = dialog.create();
                                alertDialog.show();



                            } else {
                                // getJSONObject throws when "error" is not an object, and the
                                // catch below only prints that. Code 500 with type BannedUserError
                                // offers cancel or a support email.
                                if (response.getJSONObject("error") != null && response.getJSONObject("error").getInt("code") == 500
                                        && response.getJSONObject("error").getString("type").equals("BannedUserError")) {//형식 : BannedUserError
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(TnkAdActivity.this);
                                    dialog.setMessage(getString(R.string.error_black_list));
                                    dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Utils.sendCsEmail(TnkAdActivity.this, pref, false);
                                        }
                                    });

                                    dialog.show();
                                } else if (!response.getJSONObject("error").isNull("type") && response.getJSONObject("error").getInt("code") == 124
                                        && response.getJSONObject("error").getString("type").equals("UpdateClientError")) {
                                    // Code 124 with type UpdateClientError: the positive button
                                    // opens the app's store page in a new task.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(TnkAdActivity.this);
                                    dialog.setMessage(getString(R.string.update_cash_old_client));
                                    dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setPositiveButton(getString(R.string.update_btn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);

                                        }
                                    });
                                    dialog.show();
                                } else if (response.getJSONObject("error").getInt("code") == 501
                                        && response.getJSONObject("error").getString("type").equals("BlockedIPError")) {
                                    // Code 501 with type BlockedIPError reuses the blacklist
                                    // message and support-email choice; any other error code or
                                    // type shows no dialog.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(TnkAdActivity.this);
                                    dialog.setMessage(getString(R.string.error_black_list));
                                    dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Utils.sendCsEmail(TnkAdActivity.this, pref, false);
                                        }
                                    });

                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleError(String data) {
                        // Network failures are sent to the server log prefixed "[FREE]"; the log
                        // reply is ignored and the user sees no message.
                        JsonObjectRequest req = RestClient.log(pref.getString("USER_ID", null), "[FREE]" + data, new ResponseHandler() {
                            @Override
                            public void handleResponse(JSONObject response) {

                            }
                        });
                        ((DalriTixApp) getApplication()).requestQueue().add(req);
                    }
                });
                ((DalriTixApp) getApplication()).requestQueue().add(request);
            }
        });
    }

    /**
     * Credits point to the server under type "VIDEO" with the given subType and mirrors
     * consumePoint's success path, adding point to the POINT total read at call time. It handles
     * one extra error, 402 LimitPointError, and shows a network-error toast when the reply cannot
     * be parsed.
     */
    private void updatePoint(final int point, String subType) {
        final int totalPoint = pref.getInt("POINT", 0);
        String userId = pref.getString("USER_ID", "0");

        JsonObjectRequest request = RestClient.updatePoint(point, "VIDEO", subType, userId, new ResponseHandler2() {

            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (response.isNull("error")) {
                        pref.edit().putInt("POINT", totalPoint + point).apply();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(TnkAdActivity.this);
                        dialog.setTitle(R.string.main_point)
                                .setMessage(getString(R.string.main_point_charged).replace("%s", String.valueOf(point)))
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();



                    } else {
                        if (response.getJSONObject("error") != null && response.getJSONObject("error").getInt("code") == 500
                                && response.getJSONObject("error").getString("type").equals("BannedUserError")) {//형식 : BannedUserError
                            AlertDialog.Builder dialog = new AlertDialog.Builder(TnkAdActivity.this);
                            dialog.setMessage(getString(R.string.error_black_list));
                            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Utils.sendCsEmail(TnkAdActivity.this, pref, false);
                                }
                            });

                            dialog.show();
                        } else if (response.getJSONObject("error") != null && response.getJSONObject("error").getInt("code") == 402
                                && response.getJSONObject("error").getString("type").equals("LimitPointError")) {
                            // Code 402 with type LimitPointError shows the
                            // cash_today_max_reward_point message with a single confirm button.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(TnkAdActivity.this);
                            dialog.setMessage(getString(R.string.cash_today_max_reward_point));
                            dialog.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if (!response.getJSONObject("error").isNull("type") && response.getJSONObject("error").getInt("code") == 124
                                && response.getJSONObject("error").getString("type").equals("UpdateClientError")) {
                            // This branch builds the support-library AlertDialog, unlike the
                            // platform dialogs in the other branches; both accept the same
                            // DialogInterface listeners.
                            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(TnkAdActivity.this);
                            dialog.setMessage(getString(R.string.update_cash_old_client));
                            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setPositiveButton(getString(R.string.update_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                }
                            });
                            dialog.show();
                        } else if (response.getJSONObject("error").getInt("code") == 501
                                && response.getJSONObject("error").getString("type").equals("BlockedIPError")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(TnkAdActivity.this);
                            dialog.setMessage(getString(R.string.error_black_list));
                            dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Utils.sendCsEmail(TnkAdActivity.this, pref, false);
                                }
                            });

                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike consumePoint, a parse failure here also shows a short network-error
                    // toast.
                    Toast.makeText(TnkAdActivity.this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(String errorMessage) {
                // Failures are logged with the "[MAIN]" prefix, which separates them from the
                // "[FREE]" entries written by consumePoint.
                JsonObjectRequest logRequest = RestClient.log(pref.getString("USER_ID", null), "[MAIN]" + errorMessage, new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response) {

                    }
                });
                ((DalriTixApp) getApplication()).requestQueue().add(logRequest);
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }
}
