/*
 * Runs a screen shown above the keyguard. It holds a two-page pager, with an empty left page and
 * the main lock page, plus a right-hand drawer with profile, cash, weather, shortcut menus, news
 * tabs and a row of app shortcuts. onCreate binds the views, registers a receiver that rebuilds
 * the news tabs, sets the show-when-locked and dismiss-keyguard window flags, then builds the
 * pager and the drawer. Settling on the empty left page sends the task to the back, and onResume
 * returns to the main page. Opening the drawer refreshes weather, cash, profile and team. The
 * shortcut list lives in a MapDB file on external storage and is read on a background task.
 */
package com.dalritix.dalritix.lockscreen;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.JsonObjectRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.AppLaunchActivity;
import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.LottoActivity;
import com.dalritix.dalritix.activity.ProfileActivity;
import com.dalritix.dalritix.activity.SplashActivity;
import com.dalritix.dalritix.activity.ViralActivity;
import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;
import com.dalritix.dalritix.cashband.util.CashBandAuthUtil;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.game.MoviGameWebViewActivity;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.dalritix.team.activity.TeamSearchActivity;
import com.dalritix.dalritix.team.activity.TeamTimelineActivity;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.News;
import com.dalritix.dalritix.util.network.model.User;
import com.dalritix.dalritix.util.network.model.Weather;
import com.dalritix.dalritix.util.retrofit.DalriTixAPI;
import com.dalritix.dalritix.util.retrofit.model.MyTeamListInfo;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentNavigableMap;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.mapdb.DB;
import org.mapdb.DBMaker;

import retrofit2.Response;

public class LockScreenActivity extends AppCompatActivity {
    public static boolean isLockScreen = false;
    @BindView(R.id.profile)
    ImageView profile;
    @BindView(R.id.nickname)
    TextView nickname;
    @BindView(R.id.tv_team_name)
    TextView tv_team_name;
    /**
     * Public, unlike the other view fields, so code outside this class can open, close or lock the
     * drawer.
     */
    public DrawerLayout drawerLayout;
    private ViewPager newsPager;
    private ImageView weatherImg;
    private TextView weatherTitle;
    private TextView weatherDesc;
    private TextView cashText;
    private PagerSlidingTabStrip newsTabs;
    private RelativeLayout weatherLayout;
    private LinearLayout coupon;
    private LinearLayout scLotto;
    private LinearLayout scStat;
    private LinearLayout scShop;
    private LinearLayout scRank;
    private LinearLayout loggedOutHeader;
    private RelativeLayout loggedInHeader;
    /**
     * Outer two-page pager. Index 1 is the lock page shown on resume, and index 0 is the empty
     * page that sends the task to the back.
     */
    private ViewPager pager;
    private ImageButton closeDrawer;
    private HorizontalScrollView fabScroll;
    private ImageButton fabAdd;
    private LinearLayout fabAppContainer;
    /**
     * Resolves the icon and launch intent for each stored shortcut in addApp.
     */
    private PackageManager pm;
    private SharedPreferences pref;
    private LockScreenPagerAdapter adapter;
    private Vibrator vibrator;
    private KeyguardManager keyguardManager;
    private ImageView banner;
    private BroadcastReceiver receiver;
    private ArrayList<News> newsList;
    private RelativeLayout rl_background;
    /**
     * Permission dialog, built once in checkPermission and reused so repeated resumes never stack
     * a second copy.
     */
    private AlertDialog mBuilder;
    /**
     * Main-thread handler, used only to delay the keyboard hide in onResume.
     */
    private Handler handler = new Handler();

    /**
     * Each menu has a "new" badge and a background line, shown together while that menu's
     * preference flag is still false.
     */
    private RelativeLayout rl_rank_new_bg_line;
    private ImageView iv_menu_rank_new;
    private RelativeLayout rl_shop_new_bg_line;
    private ImageView iv_menu_shop_new;
    private RelativeLayout rl_lotto_new_bg_line;
    private ImageView iv_menu_lotto_new;

    /**
     * Filled only by getMyTeamListAPI from the first team returned. An empty name makes the team
     * label open team search instead of the timeline.
     */
    private String mTeamid = "";
    private String mTeamName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero animations make the lock screen appear instantly instead of sliding in.
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_lockscreen);

        ButterKnife.bind(this);

        // When the activity is reopened from recent tasks, the user is sent to the main activity
        // instead. finish() does not return, so the rest of onCreate still runs, including
        // receiver registration, which onDestroy undoes.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Intent i = new Intent(this, DalriTixMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // Rebuilds the drawer's news pager and tabs with a new adapter each time the reset action
        // arrives. Any failure is only printed, so a bad broadcast cannot crash the lock screen.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    initNewsLayout(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.dalritix.dalritix.action.LOCKSCREEN_NEWS_RESET");
        registerReceiver(receiver, filter);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pm = getPackageManager();
        // Lets this window appear on top of the lock screen and dismiss a non-secure keyguard. A
        // secure keyguard still needs unlocking before other apps launch, which is why addApp
        // shows a toast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // initDrawer must run here, before onResume, because onResume and the pager listener both
        // use rl_background, which initDrawer looks up. The pager listener also reads
        // keyguardManager, which is set just above.
        initPager();
        initDrawer();
        Utils.LOG("#### LockScreenActivity");
    }

    /**
     * Profile picture and nickname both open the profile screen. The team label falls back to team
     * search until getMyTeamListAPI has stored a team name, and after that it opens that team's
     * timeline with the name and id as extras.
     */
    @OnClick({R.id.profile, R.id.nickname, R.id.tv_team_name})
    public void lockViewClick(View view) {
        switch (view.getId()) {
            case R.id.profile:
                startActivity(new Intent(LockScreenActivity.this, ProfileActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.nickname:
                startActivity(new Intent(LockScreenActivity.this, ProfileActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.tv_team_name:
                if (mTeamName.equals("")) {
                    startActivity(new Intent(this, TeamSearchActivity.class));
                } else {
                    startActivity(new Intent(this, TeamTimelineActivity.class).putExtra("teamName", mTeamName).putExtra("teamId", mTeamid));
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is always created in onCreate, so this check only guards against onDestroy
        // running after a failed onCreate.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("refresh_wallpaper", false)) {
            try {
                sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WALLPAPER_CHANGE"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
        if (pager != null) {
            pager.setCurrentItem(1, false);
        }

        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                closeDrawer(false);
            }
        }
        // Hides the keyboard after 500 ms, giving a window restored from another screen time to
        // finish before the keyboard is dismissed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftKeyboard(LockScreenActivity.this);
            }
        }, 500);

        // The friend-event banner wins whenever that flag is set. Otherwise the second invite
        // banner is used unless the stored reward equals exactly 200. For example, the default of
        // 100 keeps the second banner.
        if (banner != null) {
            if (SP.getInstance().getBoolean("FRIEND_EVENT", false)) {
                banner.setImageResource(R.drawable.img_event_500_cash);
            } else {
                int dalriTixRewardCash = pref.getInt("DALRITIX_REWARD_CASH", 100);
                banner.setImageResource(R.drawable.img_banner_invite_2);
                if (dalriTixRewardCash == 200) {
                    banner.setImageResource(R.drawable.img_banner_invite);
                }
            }
        }

        // The background starts hidden and transparent, and the gradient is shown only while the
        // keyguard is restricting input. Unlocked, the area stays transparent over whatever is
        // behind.
        rl_background.setBackgroundColor(Color.TRANSPARENT);
        rl_background.setVisibility(View.GONE);
        if (keyguardManager != null) {
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                rl_background.setBackgroundResource(R.drawable.bg_lockscreen_gradient);
                rl_background.setVisibility(View.VISIBLE);
            } else {
                rl_background.setBackgroundColor(Color.TRANSPARENT);
                rl_background.setVisibility(View.GONE);
            }
        } else {
            // When no keyguard manager was obtained in onCreate, it is fetched again for later
            // calls, but this resume keeps the background hidden.
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            rl_background.setBackgroundColor(Color.TRANSPARENT);
            rl_background.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                closeDrawer(true);
            }
        }
    }

    private void initDrawer() {
        // Drawer views are looked up here rather than bound by ButterKnife. Every field below must
        // be set before the listeners that follow can run.
        rl_background = (RelativeLayout) findViewById(R.id.rl_background);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        cashText = (TextView) findViewById(R.id.cash);
        weatherLayout = (RelativeLayout) findViewById(R.id.weather_layout);
        weatherImg = (ImageView) findViewById(R.id.weather_img);
        weatherTitle = (TextView) findViewById(R.id.weather_title);
        weatherDesc = (TextView) findViewById(R.id.weather_subtitle);
        closeDrawer = (ImageButton) findViewById(R.id.close);
        scLotto = (LinearLayout) findViewById(R.id.lotto);
        scStat = (LinearLayout) findViewById(R.id.stat);
        scShop = (LinearLayout) findViewById(R.id.shop);
        scRank = (LinearLayout) findViewById(R.id.rank);
        fabScroll = (HorizontalScrollView) findViewById(R.id.fab_scrollView);
        fabAdd = (ImageButton) findViewById(R.id.fab_add);
        fabAppContainer = (LinearLayout) findViewById(R.id.fab_app_container);

        banner = (ImageView) findViewById(R.id.banner);
        coupon = (LinearLayout) findViewById(R.id.coupon);
        loggedInHeader = (RelativeLayout) findViewById(R.id.logged_in);
        loggedOutHeader = (LinearLayout) findViewById(R.id.logged_out);

        rl_rank_new_bg_line = (RelativeLayout) findViewById(R.id.rl_rank_new_bg_line);
        iv_menu_rank_new = (ImageView) findViewById(R.id.iv_menu_rank_new);
        rl_shop_new_bg_line = (RelativeLayout) findViewById(R.id.rl_shop_new_bg_line);
        iv_menu_shop_new = (ImageView) findViewById(R.id.iv_menu_shop_new);
        rl_lotto_new_bg_line = (RelativeLayout) findViewById(R.id.rl_lotto_new_bg_line);
        iv_menu_lotto_new = (ImageView) findViewById(R.id.iv_menu_lotto_new);

        // A missing flag means the menu was never opened, so the badge shows. The lotto and shop
        // taps set their flags immediately, while the rank flag is set only after a successful
        // participate response.
        if (!pref.getBoolean("FRIEND_RANK_NEW_FLAG", false)) {
            iv_menu_rank_new.setVisibility(View.VISIBLE);
            rl_rank_new_bg_line.setVisibility(View.VISIBLE);
        } else {
            iv_menu_rank_new.setVisibility(View.GONE);
            rl_rank_new_bg_line.setVisibility(View.GONE);
        }

        if (!pref.getBoolean("LOCKSCREEN_GAME_NEW_FLAG", false)) {
            iv_menu_shop_new.setVisibility(View.VISIBLE);
            rl_shop_new_bg_line.setVisibility(View.VISIBLE);
        } else {
            iv_menu_shop_new.setVisibility(View.GONE);
            rl_shop_new_bg_line.setVisibility(View.GONE);
        }

        if (!pref.getBoolean("FRIEND_LOTTO_NEW_FLAG", false)) {
            iv_menu_lotto_new.setVisibility(View.VISIBLE);
            rl_lotto_new_bg_line.setVisibility(View.VISIBLE);
        } else {
            iv_menu_lotto_new.setVisibility(View.GONE);
            rl_lotto_new_bg_line.setVisibility(View.GONE);
        }

        // Keeps horizontal drags in the shortcut strip from closing the drawer. Once the strip has
        // scrolled away from its start, the drawer is locked open. Back at the start, it unlocks
        // only when the news pager is also on its first tab, matching the rule in initNewsLayout.
        // Returning false lets the scroll view still handle the touch.
        fabScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getScrollX() == 0) {
                    if (newsPager.getCurrentItem() == 0) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
                return false;
            }
        });

        coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockScreenActivity.this, CouponActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
            }
        });
        // Users without a stored USER_ID go to the splash screen. Everyone else goes to the
        // friend-event screen or the viral invite screen, chosen by the same flag that picked the
        // banner image in onResume.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = pref.getString("USER_ID", null);
                if (userId == null) {
                    startActivity(new Intent(LockScreenActivity.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    if (SP.getInstance().getBoolean("FRIEND_EVENT", false)) {
                        startActivity(new Intent(LockScreenActivity.this, FriendInviteActivity.class));
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                    } else {
                        startActivity(new Intent(LockScreenActivity.this, ViralActivity.class));
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                    }
                }
            }
        });
        // Builds the news tabs once. The broadcast receiver calls this again with forceReset true
        // to rebuild them.
        initNewsLayout(false);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                //navi_handle Icon 삭제
                if (!pref.getBoolean("DALRITIX_LOCKSCREEN_NEW_ICON", false)) {
                    if (LockScreenMainFragment.iv_navi_handle_new != null) {
                        LockScreenMainFragment.iv_navi_handle_new.setVisibility(View.GONE);
                    }
                    pref.edit().putBoolean("DALRITIX_LOCKSCREEN_NEW_ICON", true).apply();
                }
                getMyTeamListAPI();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                newsPager.setCurrentItem(0);
                fabScroll.scrollTo(0, 0);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_IDLE && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    showWeather();
                    // When the app marks cash as stale, the server is asked and refreshCash clears
                    // the mark. Otherwise nickname, cash and picture come from preferences. A
                    // picture value starting with "http" is loaded directly, and any other value
                    // is first resolved through ImageUrlCache.
                    if (DalriTixApp.shouldRefreshCash) {
                        refreshCash();
                    } else {
                        nickname.setText(pref.getString("NICKNAME", getString(R.string.user)));
                        cashText.setText(Utils.numberFormat(pref.getInt("POINT", 0)));
                        String profileUrl = pref.getString("PROFILE_URL", null);
                        if (profileUrl != null && !profileUrl.isEmpty()) {
                            if (profileUrl.startsWith("http")) {
                                Picasso.with(LockScreenActivity.this).load(pref.getString("PROFILE_URL", null)).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(profile);
                            } else {
                                Picasso.with(LockScreenActivity.this).load(ImageUrlCache.getInstance().getImageUrl(pref.getString("PROFILE_URL", null))).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(profile);
                            }
                        }
                    }
                    // The logged-in header needs both USER_ID and NICKNAME. Without them every key
                    // in the default preferences is cleared, including the badge flags and weather
                    // cache, and the logged-out header opens the splash screen.
                    if (pref.getString("USER_ID", null) != null && pref.getString("NICKNAME", null) != null) {
                        loggedOutHeader.setVisibility(View.GONE);
                        loggedInHeader.setVisibility(View.VISIBLE);
                    } else {
                        pref.edit().clear().apply();
                        loggedOutHeader.setVisibility(View.VISIBLE);
                        loggedInHeader.setVisibility(View.GONE);
                        loggedOutHeader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(LockScreenActivity.this, SplashActivity.class));
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                            }
                        });
                    }

                    try {
                        // Logs one analytics event each time the drawer settles open. Failures are
                        // only printed.
                        FirebaseAnalytics.getInstance(LockScreenActivity.this).logEvent("drawer_open", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        refreshAppListFromDB();

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any message from the add dialog's handler reloads the whole shortcut row from
                // the database.
                new AppDialog(LockScreenActivity.this, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        refreshAppListFromDB();
                    }
                }).show();
            }
        });

        scLotto.setOnClickListener(new View.OnClickListener() {
            // Clears the lotto badge before the login check, so the badge goes away even when the
            // user is sent to the splash screen.
            @Override
            public void onClick(View v) {

                iv_menu_lotto_new.setVisibility(View.GONE);
                rl_lotto_new_bg_line.setVisibility(View.GONE);
                if (!pref.getBoolean("FRIEND_LOTTO_NEW_FLAG", false)) {
                    pref.edit().putBoolean("FRIEND_LOTTO_NEW_FLAG", true).apply();
                }

                String userId = pref.getString("USER_ID", null);
                if (userId == null || pref.getString("NICKNAME", null) == null) {
                    startActivity(new Intent(LockScreenActivity.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    startActivity(new Intent(LockScreenActivity.this, LottoActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
        });

        scStat.setOnClickListener(new View.OnClickListener() {
            // Signed-in users open the main activity with position 1 under the key
            // "start_postion", spelled as the receiving side reads it.
            @Override
            public void onClick(View v) {
                String userId = pref.getString("USER_ID", null);
                if (userId == null || pref.getString("NICKNAME", null) == null) {
                    startActivity(new Intent(LockScreenActivity.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    Intent intent = new Intent(LockScreenActivity.this, DalriTixMainActivity.class);
                    intent.putExtra("start_postion", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
        });

        scShop.setOnClickListener(new View.OnClickListener() {
            // The shop badge clears on tap. Signed-in users get the web game when a game URL is
            // stored in SP, and the native game screen when the URL is null or empty.
            @Override
            public void onClick(View v) {

                iv_menu_shop_new.setVisibility(View.GONE);
                rl_shop_new_bg_line.setVisibility(View.GONE);
                if (!pref.getBoolean("LOCKSCREEN_GAME_NEW_FLAG", false)) {
                    pref.edit().putBoolean("LOCKSCREEN_GAME_NEW_FLAG", true).apply();
                }

                String userId = pref.getString("USER_ID", null);
                if (userId == null || pref.getString("NICKNAME", null) == null) {
                    startActivity(new Intent(LockScreenActivity.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    if (TextUtils.isEmpty(SP.getInstance().getString("MOVI_GAME_URL", null))) {
                        startActivity(new Intent(LockScreenActivity.this, GameMainActivity.class));
                    } else {
                        startActivity(new Intent(LockScreenActivity.this, MoviGameWebViewActivity.class));
                    }
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
        });

        scRank.setOnClickListener(new View.OnClickListener() {
            // Joins the step bet on the server first, and only a successful reply opens the main
            // activity at position 2 and clears the rank badge. On an error or null reply the
            // failure is only logged and nothing opens.
            @Override
            public void onClick(View v) {
                String userId = pref.getString("USER_ID", null);
                if (userId == null || pref.getString("NICKNAME", null) == null) {
                    startActivity(new Intent(LockScreenActivity.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    JsonObjectRequest request = RestClient.participateStepBet(null, new ResponseHandler() {
                        @Override
                        public void handleResponse(JSONObject response) {
                            if (response == null || response.has("error")) {
                                Crashlytics.log("StepBetIntroActivity: RestClient.participateStepBet failed!");
                            } else {
                                try {
                                    JSONObject result = response.getJSONObject("result");
                                    String stepbetId = result.getString("stepbet");
                                    // commit writes the id synchronously before navigation. The
                                    // push topic gets a random suffix from 0 to 3, so bet id "abc"
                                    // with draw 2 subscribes to "stepbet_abc_2".
                                    pref.edit().putString("STEPBET_ID", stepbetId).commit();
                                    int rand = new Random().nextInt(4);
                                    FirebaseMessaging.getInstance().subscribeToTopic("stepbet_" + stepbetId + "_" + rand);

                                    iv_menu_rank_new.setVisibility(View.GONE);
                                    rl_rank_new_bg_line.setVisibility(View.GONE);
                                    if (!pref.getBoolean("FRIEND_RANK_NEW_FLAG", false)) {
                                        pref.edit().putBoolean("FRIEND_RANK_NEW_FLAG", true).apply();
                                    }
                                    Intent intent = new Intent(LockScreenActivity.this, DalriTixMainActivity.class);
                                    intent.putExtra("start_postion", 2);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    ((DalriTixApp) getApplication()).requestQueue().add(request);
                }
            }
        });

        closeDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer(true);
            }
        });
        weatherLayout.setOnClickListener(new View.OnClickListener() {
            // Asks another component, through a broadcast, to open the weather page. This activity
            // does not open it itself.
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_URL_OPEN").putExtra("url", "http://m.weather.naver.com/m/main.nhn"));
            }
        });
        // Fills the header from preferences at creation, so it shows saved values before the
        // drawer first opens. Cash defaults to 0 when POINT is missing.
        nickname.setText(pref.getString("NICKNAME", getString(R.string.user)));
        cashText.setText(Utils.numberFormat(pref.getInt("POINT", 0)));
        String profileUrl = pref.getString("PROFILE_URL", null);
        if (profileUrl != null && !profileUrl.isEmpty()) {
            if (profileUrl.startsWith("http")) {
                Picasso.with(this).load(pref.getString("PROFILE_URL", null)).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(profile);
            } else {
                Picasso.with(this).load(ImageUrlCache.getInstance().getImageUrl(pref.getString("PROFILE_URL", null))).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(profile);
            }
        }
    }

    /**
     * Fetches the user's teams asynchronously on each drawer open. Retrofit delivers the callback
     * on the main thread, so the label can be updated directly.
     */
    private void getMyTeamListAPI() {
        //마이팀 정보
        DalriTixAPI apiService = DalriTixAPI.mRetrofit.create(DalriTixAPI.class);
        retrofit2.Call<MyTeamListInfo> call = apiService.getMyTeamListAPI(DalriTixApp.token);
        call.enqueue(new retrofit2.Callback<MyTeamListInfo>() {
            @Override
            public void onResponse(retrofit2.Call<MyTeamListInfo> call, Response<MyTeamListInfo> response) {
                if (response.isSuccessful()) {
                    if (response.body().getError() == null) {
                        // Only the first team is used. An empty list shows the empty-team text and
                        // leaves mTeamid and mTeamName as they were, so the label click keeps its
                        // earlier target.
                        if (response.body().getResult().size() <= 0) {
                            tv_team_name.setText(getString(R.string.s_my_team_empty));
                        } else {
                            mTeamid = response.body().getResult().get(0).getId();
                            mTeamName = response.body().getResult().get(0).getName();
                            tv_team_name.setText("#" + mTeamName);

                            SP.getInstance().put("KEY_MY_TEAM_ID", mTeamid, false);
                            SP.getInstance().put("KEY_MY_TEAM_NAME", mTeamName, false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<MyTeamListInfo> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the user from the server on the shared Volley queue and stores points, login state and
     * SMS-auth state. An "error" reply returns early and leaves shouldRefreshCash set, so the next
     * drawer open tries again.
     */
    private void refreshCash() {
        JsonObjectRequest request = RestClient.getUser(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (response.has("error")) {
                        return;
                    }
                    JSONObject result = response.getJSONObject("result");
                    User user = ResponseParser.parseUser(result);
                    CashBandAuthUtil.getInstance().setAuthTime(LockScreenActivity.this, user.watchAuthTime);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("POINT", user.point);

                    // A user counts as not logged in only when neither social id is set and an
                    // anonymous id exists. All other combinations store IS_LOGIN as true.
                    if (user.kakaoUid == null && user.fbUid == null && user.anonymousId != null) {
                        editor.putBoolean("IS_LOGIN", false).apply();
                        Utils.LOG("#### 비로그인 사용자");
                    } else {
                        editor.putBoolean("IS_LOGIN", true).apply();
                        Utils.LOG("#### 로그인 사용자");
                    }
                    if (user.smsAuth) {
                        editor.putBoolean("GUEST_AUTH_SMS", true);
                    } else {
                        editor.putBoolean("GUEST_AUTH_SMS", false);
                    }
                    // The apply above already saved the edits made so far, and this commit also
                    // writes the SMS flag added afterwards.
                    editor.commit();
                    cashText.setText(String.valueOf(user.point));
                    // Cleared only after a fully parsed reply, so a failure anywhere above keeps
                    // the refresh pending.
                    DalriTixApp.shouldRefreshCash = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getApplication()).requestQueue().add(request);
    }

    private void refreshAppListFromDB() {
        // Without the phone-state permission the row is left untouched. checkPermission in
        // onResume asks for it.
        if (!Utils.checkLocationPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        try {
            // Removes every child except the last one. addApp always inserts before that last
            // child, so it stays at the end. For example, with 7 children, indices 0 to 5 are
            // removed and 1 remains.
            fabAppContainer.removeViews(0, fabAppContainer.getChildCount() - 1);

            // The four fixed shortcuts are each inserted at index 0, so they end up in reverse
            // order: call, camera, gallery, internet, then the stored apps.
            ImageView internet = new ImageView(this);
            LinearLayout.LayoutParams internet_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
            internet_params.rightMargin = Utils.dpToPx(6);
            internet.setLayoutParams(internet_params);
            internet.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_internet));
            internet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LockScreenActivity.this, DalriTixCommonWebviewActivity.class).putExtra("url", "http://m.naver.com"));
                }
            });
            fabAppContainer.addView(internet, 0);

            ImageView gallery = new ImageView(this);
            LinearLayout.LayoutParams gallery_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
            gallery_params.rightMargin = Utils.dpToPx(6);
            gallery.setLayoutParams(gallery_params);
            gallery.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_gallery));
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LockScreenActivity.this, AppLaunchActivity.class).putExtra("type", "gallery"));
                }
            });
            fabAppContainer.addView(gallery, 0);

            ImageView camera = new ImageView(this);
            LinearLayout.LayoutParams camera_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
            camera_params.rightMargin = Utils.dpToPx(6);
            camera.setLayoutParams(camera_params);
            camera.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_camera));
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the secure image-capture action, which the platform allows to start
                    // over a locked keyguard, unlike the plain camera intent.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE_SECURE");
                    startActivity(intent);
                }
            });
            fabAppContainer.addView(camera, 0);

            ImageView call = new ImageView(this);
            LinearLayout.LayoutParams call_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
            call_params.rightMargin = Utils.dpToPx(6);
            call.setLayoutParams(call_params);
            call.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_call));
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LockScreenActivity.this, AppLaunchActivity.class).putExtra("type", "call"));
                }
            });
            fabAppContainer.addView(call, 0);

            // Database reads run off the main thread. Each entry's key and value are captured in
            // final locals and added through runOnUiThread. Keys are package names and values are
            // labels, so the sorted tree map lists apps in package-name order.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // A second permission check for storage. Without it, the fixed icons stay and
                    // no stored apps are added.
                    if (!Utils.checkLocationPermission(LockScreenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        return null;
                    }
                    Utils.checkAppDir();
                    DB appDB = DBMaker.newFileDB(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalritix/" + "dalritix.db")).closeOnJvmShutdown().make();
                    ConcurrentNavigableMap<String, String> table_applist = appDB.getTreeMap("db_table_applist");
                    for (final String key : table_applist.keySet()) {
                        final String value = table_applist.get(key);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addApp(key, value);
                            }
                        });
                    }
                    // Safe to close right away, because the posted runnables hold only the copied
                    // key and value strings, not the database.
                    appDB.close();
                    return null;
                }
            }.execute();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one 42 dp shortcut, with a 6 dp gap, for a stored package and places it just before
     * the container's last child.
     */
    private void addApp(final String key, final String value) {
        ImageView app = new ImageView(this);
        LinearLayout.LayoutParams app_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
        app_params.rightMargin = Utils.dpToPx(6);
        app.setLayoutParams(app_params);

        try {
            // Throws when the package is no longer installed. The catch below then skips the icon,
            // but the entry stays in the database.
            Drawable icon = pm.getApplicationIcon(key);
            final Intent launch = pm.getLaunchIntentForPackage(key);
            app.setImageDrawable(icon);

            app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    // On a locked keyguard this only warns that the lock must be dismissed, then
                    // still tries the launch, which the system shows after unlocking.
                    if (myKM.inKeyguardRestrictedInputMode()) {
                        Toast.makeText(LockScreenActivity.this, getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG).show();
                    }
                    // Packages without a launcher intent do nothing on tap. A launch finishes the
                    // lock screen so the app comes forward.
                    if (launch != null) {
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(launch);
                        finish();
                    }
                }
            });
            app.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press so the tap launch does not also fire. The
                // message replaces "%s" with the stored label.
                @Override
                public boolean onLongClick(View view) {
                    vibrator.vibrate(20);
                    android.app.AlertDialog.Builder confirm = new android.app.AlertDialog.Builder(LockScreenActivity.this);
                    confirm.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removeAppFromDB(key, value);
                        }
                    });
                    confirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    confirm.setMessage(getString(R.string.lockscreen_app_delete).replace("%s", value));
                    confirm.show();
                    return true;
                }
            });
            fabAppContainer.addView(app, fabAppContainer.getChildCount() - 1);
            fabScroll.fullScroll(View.FOCUS_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the entry on a background thread and commits before closing so the removal is kept.
     * The UI thread then shows a toast and rebuilds the whole row, since removing the deleted view
     * is not done directly.
     */
    private void removeAppFromDB(final String key, final String value) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Utils.checkAppDir();
                DB appDB = DBMaker.newFileDB(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalritix/" + "dalritix.db")).closeOnJvmShutdown().make();
                ConcurrentNavigableMap<String, String> table_applist = appDB.getTreeMap("db_table_applist");
                table_applist.remove(key);
                appDB.commit();
                appDB.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LockScreenActivity.this, getString(R.string.lockscreen_app_deleted).replace("%s", value), Toast.LENGTH_SHORT).show();
                        refreshAppListFromDB();
                    }
                });

                return null;
            }
        }.execute();
    }

    /**
     * Shows a blocking dialog whenever the storage or phone-state permission is missing. Agreeing
     * opens the splash screen, and declining finishes the lock screen. setCancelable(false) makes
     * one of the two buttons required.
     */
    private void checkPermission() {
        if (!Utils.checkLocationPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !Utils.checkLocationPermission(this, Manifest.permission.READ_PHONE_STATE)) {

            try {
                if (mBuilder == null) {
                    mBuilder = new AlertDialog.Builder(this, R.style.AppDialogTheme).setTitle("안내").create();
                    mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "동의하기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(LockScreenActivity.this, SplashActivity.class));
                        }
                    });
                    mBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "종료", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    mBuilder.setCancelable(false);
                    mBuilder.setMessage("캐시워크를 사용하기 위해 아래와 같은 권한이 필요로 합니다.\n\n" +
                            "통화/전화 권한: 사용자의 네트워크 상태와 고유아이디 생성을 위해 사용됩니다\n\n" +
                            "파일접근 권한: 걸음수,프로필사진을 저장하기 위해 필요합니다.\n\n" +
                            "권한 미동의시 걸음수가 기록되지 않습니다.\n");
                }
                // Resume can run again while the dialog is still open, and this check prevents
                // showing it twice.
                if (!mBuilder.isShowing()) //만약 다이얼로그가 띄어져있지 않다면 그 때 다이얼로그를 띄워라
                    mBuilder.show();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Starts on the main page. An offscreen limit of 1 keeps both fragments alive across swipes.
     */
    private void initPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new LockScreenPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(1, false);
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 0 means the view sits between the empty page and the main page, and the
                // empty page shows 1 minus the offset. Below 0.25, so more than three quarters of
                // the empty page visible, the gradient is hidden so what lies behind shows
                // through. It is shown again above that, and only while the keyguard restricts
                // input.
                if (position == 0) {
                    if (positionOffset < 0.25f) {
                        if (keyguardManager.inKeyguardRestrictedInputMode() && rl_background.getVisibility()==View.VISIBLE) {
                            rl_background.setVisibility(View.GONE);
                        }
                    } else {
                        if (keyguardManager.inKeyguardRestrictedInputMode() && rl_background.getVisibility()==View.GONE) {
                            rl_background.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            @Override
            public void onPageSelected(int position) {
                // Records that some page was selected, which the idle handler below requires
                // before acting. The flag is not reset in this class.
                isPageChanged = true;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                try {
                    // State 0 is idle. Resting on the empty page after a selection clears the
                    // background and moves the whole task to the back, revealing what is
                    // underneath. onResume later returns the pager to the main page.
                    if (state == 0) {
                        if (isPageChanged) {
                            if (pager.getCurrentItem() == 0) {
                                rl_background.setBackgroundColor(Color.TRANSPARENT);
                                rl_background.setVisibility(View.GONE);
                                moveTaskToBack(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scrolls the tab strip back and unlocks the drawer before closing, because a drawer locked
     * open would refuse to close. newsTabs is set by initNewsLayout, so initDrawer must have run
     * first.
     */
    public void closeDrawer(boolean withAnim) {
        newsTabs.scrollTo(0, 0);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.closeDrawer(Gravity.RIGHT, withAnim);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT, true);
    }

    private boolean isPageChanged = false;
    private boolean motionFlag = false;
    private float lastOffset;

    /**
     * Fixed two-page adapter. Any other position returns null, but getCount keeps the pager from
     * asking for one.
     */
    private class LockScreenPagerAdapter extends FragmentPagerAdapter {
        public LockScreenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return LockScreenEmptyFragmentLeft.newInstance();
                case 1:
                    return LockScreenMainFragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Builds the news pager and tab strip on the first call. With forceReset, a new adapter
     * replaces the old one so every news fragment is created again.
     */
    private void initNewsLayout(boolean forceReset) {
        if (newsPager == null || forceReset) {
            newsPager = (ViewPager) findViewById(R.id.news_pager);
            newsTabs = (PagerSlidingTabStrip) findViewById(R.id.news_tabs);
            // dpToPx is applied because setTextSize on the strip takes pixels.
            newsTabs.setTextSize(Utils.dpToPx(16));
            newsTabs.setTextColorResource(R.color.colorAccent);

            newsPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
            newsTabs.setViewPager(newsPager);

            newsPager.setOffscreenPageLimit(1);

            // Relies on the strip's first child being a LinearLayout that holds one TextView per
            // tab. A different strip layout would fail at these casts.
            final LinearLayout tabsLinearLayout = (LinearLayout) newsTabs.getChildAt(0);
            for (int i = 0; i < tabsLinearLayout.getChildCount(); i++) {
                TextView tabTextView = (TextView) tabsLinearLayout.getChildAt(i);
                if (i == 0) {
                    tabTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tabTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            // While the tab strip is scrolled away from its start, the drawer is locked open and
            // told not to intercept touches, so horizontal tab scrolling cannot drag it closed.
            // Back at the start, both are released.
            newsTabs.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (newsTabs.getScrollX() == 0) {
                        drawerLayout.requestDisallowInterceptTouchEvent(false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    } else {
                        drawerLayout.requestDisallowInterceptTouchEvent(true);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    }
                }
            });
            newsTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < tabsLinearLayout.getChildCount(); i++) {
                        TextView tabTextView = (TextView) tabsLinearLayout.getChildAt(i);
                        if (i == position) {
                            tabTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                        } else {
                            tabTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }

                    // Any tab past the first locks the drawer open so swipes move between news
                    // pages. The first tab unlocks it only when the shortcut strip is also at its
                    // start, matching the touch rule in initDrawer.
                    if (position == 0) {
                        if (fabScroll.getScrollX() == 0) {
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        }
                    } else {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
    }

    /**
     * Eight news categories. Each position passes its category key to DrawerNewsFragment, and a
     * position above 7 gets a null fragment.
     */
    public class NewsPagerAdapter extends FragmentPagerAdapter {
        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = DrawerNewsFragment.newInstance("TOTAL");
                    break;
                case 1:
                    fragment = DrawerNewsFragment.newInstance("LIFE");
                    break;
                case 2:
                    fragment = DrawerNewsFragment.newInstance("ECONOMY");
                    break;
                case 3:
                    fragment = DrawerNewsFragment.newInstance("POLITICS");
                    break;
                case 4:
                    fragment = DrawerNewsFragment.newInstance("SOCIETY");
                    break;
                case 5:
                    fragment = DrawerNewsFragment.newInstance("IT");
                    break;
                case 6:
                    fragment = DrawerNewsFragment.newInstance("GLOBAL");
                    break;
                case 7:
                    fragment = DrawerNewsFragment.newInstance("ENTERTAINMENT");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.lockscreen_news_total);
                    break;
                case 1:
                    title = getString(R.string.lockscreen_news_life);
                    break;
                case 2:
                    title = getString(R.string.lockscreen_news_economy);
                    break;
                case 3:
                    title = getString(R.string.lockscreen_news_politics);
                    break;
                case 4:
                    title = getString(R.string.lockscreen_news_society);
                    break;
                case 5:
                    title = getString(R.string.lockscreen_news_it);
                    break;
                case 6:
                    title = getString(R.string.lockscreen_news_global);
                    break;
                case 7:
                    title = getString(R.string.lockscreen_news_ent);
                    break;
            }
            // Pads each title with a space on both sides, which widens the tabs. A position above
            // 7 would produce " null ".
            return " " + title + " ";
        }
    }

    private void drawWeather(Weather weather) {
        // Without location permission the weather block is hidden even when data is present,
        // because the weather depends on the device's position.
        if (Utils.checkLocationPermission(LockScreenActivity.this, DalriTixApp.LOCATION_PERMISSION)) {
            if (weather != null) {
                weatherLayout.setVisibility(View.VISIBLE);
                weatherImg.setImageResource(Utils.getWeatherSkyIcon(weather.skyCode));
                // The int casts drop the fraction toward zero, so 23.7 shows as 23 and -0.5 shows
                // as 0.
                weatherTitle.setText(weather.sky + " " + (int) weather.tempNow + "°C (" + weather.county + ")");
                weatherDesc.setText(getString(R.string.temp_high) + " " + (int) weather.tempHigh + "°C / " + getString(R.string.temp_low) + " " + (int) weather.tempLow + "°C");

                // Sorts the sky codes into three groups and sends a rain, snow or clear broadcast
                // for other components to react to. Any code not listed counts as clear.
                if (weather.skyCode.equals("SKY_O08") || weather.skyCode.equals("SKY_O11") || weather.skyCode.equals("SKY_O12")) {
                    sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_RAIN"));
                } else if (weather.skyCode.equals("SKY_O09") || weather.skyCode.equals("SKY_O10") || weather.skyCode.equals("SKY_O13") || weather.skyCode.equals("SKY_O14")) {
                    sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_SNOW"));
                } else {
                    sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_CLEAR"));
                }
            } else {
                weatherLayout.setVisibility(View.GONE);
            }
        } else {
            weatherLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both coordinates must be non-zero. Zero is what showWeather passes when no last-known
     * location exists, so the weather block is hidden in that case.
     */
    private void fetchWeather(double latitude, double longitude) {
        if (latitude != 0 && longitude != 0) {
            JsonObjectRequest request = RestClient.getDalritixWeather(latitude, longitude, new ResponseHandler() {
                @Override
                public void handleResponse(JSONObject response) {
                    try {
                        // isNull is true both for a missing key and for a JSON null, so either
                        // case hides the block.
                        if (response.isNull("result")) {
                            weatherLayout.setVisibility(View.GONE);
                            return;
                        }
                        JSONObject result = response.getJSONObject("result");

                        SharedPreferences.Editor editor = pref.edit();
                        // Caches the raw result with the current time in ISO form. showWeather
                        // reads both to skip network calls for an hour.
                        editor.putString("LOCKSCREEN_WEATHER_JSON", result.toString());
                        editor.putString("LOCKSCREEN_WEATHER_DATETIME", new DateTime().toString());
                        editor.apply();

                        Weather weather = ResponseParser.parseWeather(result);
                        drawWeather(weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                        weatherLayout.setVisibility(View.GONE);
                    }
                }
            });
            ((DalriTixApp) getApplication()).requestQueue().add(request);
        } else {
            weatherLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the drawer settles open. It stops early when location permission is missing or
     * the weather setting is off, which defaults to on. Otherwise it draws from a cache under an
     * hour old or fetches fresh data.
     */
    private void showWeather() {
        try {
            if (!Utils.checkLocationPermission(LockScreenActivity.this, DalriTixApp.LOCATION_PERMISSION)) {
                weatherLayout.setVisibility(View.GONE);
                return;
            }

            if (!pref.getBoolean("SETTINGS_LOCKSCREEN_WEATHER", true)) {
                weatherLayout.setVisibility(View.GONE);
                return;
            }
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // Only cached last-known positions are read, and no new fix is requested. Passive is
            // tried first, then network, then GPS, taking the first enabled provider even if its
            // cached location is null.
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            double latitude = 0, longitude = 0;
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }

            String datetime = pref.getString("LOCKSCREEN_WEATHER_DATETIME", null);
            if (datetime == null) {
                fetchWeather(latitude, longitude);
            } else {
                DateTime lastDateTime = new DateTime(datetime);
                // The cache lasts one hour. Saved at 10:00, it is reused at 10:59 and fetched
                // again at 11:01. A fresh cache ignores the current location.
                if (lastDateTime.plusHours(1).isBeforeNow()) {
                    fetchWeather(latitude, longitude);
                } else {
                    try {
                        // A missing JSON key makes the parse throw. The exception is only printed,
                        // and the weather block keeps whatever state it had.
                        JSONObject jsonObject = new JSONObject(pref.getString("LOCKSCREEN_WEATHER_JSON", null));
                        Weather weather = ResponseParser.parseWeather(jsonObject);
                        drawWeather(weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            weatherLayout.setVisibility(View.GONE);
        }
    }
}
