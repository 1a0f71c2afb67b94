/*
 * Runs a lock screen that sits over the keyguard. It is a two-page pager: settling on the empty
 * left page sends the task to the background. A right-side drawer holds the profile and cash,
 * weather, team name, menu shortcuts, a row of app icons and tabbed news. Setup runs once through
 * initPager and initDrawer, while each onResume returns to the main page, closes the drawer and
 * re-checks permissions. Most state lives in the default SharedPreferences: login keys gate the
 * menus, a cached weather copy and its timestamp limit network calls, and flags control the "new"
 * badges. Remote data comes through the application's Volley queue and one Retrofit call, and the
 * app row is read from and written to a MapDB file in background tasks that post each change back
 * to the UI thread.
 */
package com.dalritix.dalritix.lockscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.provider.MediaStore;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.astuetz.PagerSlidingTabStrip;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.AppLaunchActivity;
import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.LottoActivity;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.NavigableSet;
import java.util.Random;
import java.util.concurrent.ConcurrentNavigableMap;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.mapdb.DB;
import org.mapdb.DBMaker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are looked up once in initDrawer and initNewsLayout and kept in fields, so every listener
 * below assumes those lookups have already run.
 */
public class LockScreenActivity19 extends AppCompatActivity
{
    /**
     * Outer two-page pager; page 1 is the resting position restored on every resume.
     */
    private ViewPager pager;
    /**
     * Rebuilt by initNewsLayout when the reset broadcast arrives; its current tab also decides
     * whether the drawer may be dragged closed.
     */
    private ViewPager newsPager;
    private PagerSlidingTabStrip newsTabs;
    private LockScreenPagerAdapter adapter;
    /**
     * Asked whether the keyguard still restricts input, which decides whether the gradient
     * backdrop is shown; fetched again in onResume if it is null.
     */
    private KeyguardManager keyguardManager;
    /**
     * Backdrop behind the pages, hidden and transparent unless the device is still locked;
     * assigned in initDrawer but read by the pager listeners set up in initPager.
     */
    private RelativeLayout rl_background;
    private ImageView profileImg;
    private RelativeLayout weatherLayout;
    private ImageView weatherImg;
    private TextView weatherTitle;
    private TextView weatherDesc;

    private TextView nicknameText;
    private TextView cashText;
    private RelativeLayout loggedInHeader;
    private LinearLayout loggedOutHeader;
    private ImageButton closeDrawer;
    private ImageButton fabAdd;
    private HorizontalScrollView fabScroll;
    private LinearLayout fabAppContainer;
    private LinearLayout coupon;

    private ArrayList<News> newsList;

    /**
     * Default SharedPreferences shared by all handlers; assigned in onCreate before initDrawer,
     * which reads it straight away.
     */
    private SharedPreferences pref;
    /**
     * Used by addApp to resolve each stored package's icon and launch intent.
     */
    private PackageManager pm;
    /**
     * Listens for the news-reset action for as long as the activity exists.
     */
    private BroadcastReceiver receiver;
    public DrawerLayout drawerLayout;
    private Vibrator vibrator;


    /**
     * Set when the outer pager selects a page and checked once scrolling goes idle, so only a
     * completed swipe, not an aborted drag, triggers the page action.
     */
    private boolean isPageChanged = false;
    /**
     * Previous positionOffset of the outer pager, compared with the new one to tell which way the
     * user is dragging.
     */
    private float lastOffset;
    /**
     * Created with the activity on the main thread and used for the delayed keyboard hide in
     * onResume.
     */
    private Handler handler = new Handler();
    /**
     * Request code passed with the secure camera intent from the pager listener.
     */
    private static final int REQUEST_CAMERA = 0;


    private LinearLayout scLotto;
    private LinearLayout scStat;
    private LinearLayout scShop;
    private LinearLayout scRank;

    private RelativeLayout rl_rank_new_bg_line;
    private ImageView iv_menu_rank_new;

    private RelativeLayout rl_shop_new_bg_line;
    private ImageView iv_menu_shop_new;

    private RelativeLayout rl_lotto_new_bg_line;
    private ImageView iv_menu_lotto_new;

    private ImageView banner;
    private boolean motionFlag = false;

    /**
     * Built the first time it is needed and then kept, so repeated resumes reuse one dialog
     * instead of stacking new ones.
     */
    private AlertDialog mBuilder;

    public static boolean isLockScreen = false;

    private TextView tv_team_name;
    /**
     * Empty until getMyTeamListAPI returns a team; while mTeamName is empty the team label opens
     * team search instead of the timeline.
     */
    private String mTeamid = "";
    private String mTeamName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Enter animation is turned off so the lock screen appears at once; the finish override
        // does the same on exit.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_lockscreen);

        // A launch from the recent-apps list is redirected to the main activity with CLEAR_TOP and
        // this instance is finished; the rest of onCreate still runs before it goes away.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
        {
            Intent intent = new Intent(this, DalriTixMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // On the reset action the news pager and tabs are rebuilt; passing true forces
        // initNewsLayout past its already-built check, and any exception is only printed.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {
                    initNewsLayout(true);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.dalritix.dalritix.action.LOCKSCREEN_NEWS_RESET");
        // Registered here and unregistered in onDestroy, so the receiver covers the activity's
        // whole lifetime.
        registerReceiver(receiver, intentFilter);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pm = getPackageManager();
        // Lets the window draw above the keyguard and asks the system to dismiss a non-secure
        // keyguard, so this screen takes its place.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Order matters: pref is assigned above because initDrawer reads it at once, and
        // rl_background, which the pager listeners read, is assigned inside initDrawer.
        initPager();
        initDrawer();

        Utils.LOG("#### LockScreenActivity19");
    }

    /**
     * Overridden so every finish call, from app launches and the permission dialog alike, leaves
     * without an exit animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the receiver registered in onCreate; unregistering one that is not
        // registered would throw.
        super.onDestroy();
        if(receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(intent != null)
        {
            // A relaunch carrying refresh_wallpaper is turned into a wallpaper-change broadcast
            // for listeners of that action; other relaunch extras are ignored.
            if(intent.getBooleanExtra("refresh_wallpaper", false))
            {
                try
                {
                    sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WALLPAPER_CHANGE"));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }



    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs first on every resume so the blocking notice appears whenever storage or
        // phone-state permission is still missing.
        checkPermission();


        if(pager != null)
        {
            // Jumps back without animation, so a swipe that ended on the empty left page does not
            // stay visible when the screen returns.
            pager.setCurrentItem(1, false);
        }

        if(drawerLayout != null)
        {
            if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                // An open drawer is closed without animation so the screen always resumes
                // collapsed.
                closeDrawer(false);
            }
        }

        // Posted with a 500 ms delay on the main handler, so the keyboard is hidden after the
        // resume has run rather than during it.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Utils.hideSoftKeyboard(LockScreenActivity19.this);
            }
        }, 500);

        if(banner != null)
        {
            // The friend event flag wins; otherwise the reward amount picks the image, with 100 as
            // default: a stored 200 shows img_banner_invite, while any other value such as 100 or
            // 300 keeps img_banner_invite_2.
            if(SP.getInstance().getBoolean("FRIEND_EVENT", false))
            {
                banner.setImageResource(R.drawable.img_event_500_cash);
            }
            else
            {
                int reward = pref.getInt("DALRITIX_REWARD_CASH", 100);
                banner.setImageResource(R.drawable.img_banner_invite_2);
                if(reward == 200)
                {
                    banner.setImageResource(R.drawable.img_banner_invite);
                }
            }
        }

        // The backdrop is first reset to transparent and hidden, then shown with the gradient only
        // while the keyguard still restricts input, so an unlocked device shows the content with
        // no backdrop.
        rl_background.setBackgroundColor(0x00000000);
        rl_background.setVisibility(View.GONE);



        if(keyguardManager != null)
        {
            if(keyguardManager.inKeyguardRestrictedInputMode())
            {
                rl_background.setVisibility(View.VISIBLE);
                rl_background.setBackgroundResource(R.drawable.bg_lockscreen_gradient);
            }
            else
            {
                rl_background.setBackgroundColor(0x00000000);
                rl_background.setVisibility(View.GONE);
            }
        }
        else
        {
            // A null manager is fetched again for later use; on this pass the device is treated as
            // unlocked and the backdrop stays hidden.
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            rl_background.setBackgroundColor(0x00000000);
            rl_background.setVisibility(View.GONE);
        }
    }

    private void checkPermission() {
        // 저장소 또는 전화 권한이 없으면 안내 다이얼로그 표시
        if (!Utils.checkLocationPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !Utils.checkLocationPermission(this, Manifest.permission.READ_PHONE_STATE)) {


            try {
                // Built only once and kept in mBuilder; since onResume calls this on every resume,
                // the isShowing check below stops a second show while one is already up.
                if (mBuilder == null) {
                    mBuilder = new AlertDialog.Builder(this, R.style.AppDialogTheme).setTitle("안내").create();
                    // Agreeing dismisses the notice and opens SplashActivity; the negative button
                    // dismisses it and finishes this activity.
                    mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "동의하기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            startActivity(new Intent(LockScreenActivity19.this, SplashActivity.class));
                        }
                    });

                    mBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "종료", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
                    // Not cancelable, so neither back nor an outside tap can dismiss it; one of
                    // the two buttons must be chosen.
                    mBuilder.setCancelable(false);
                    mBuilder.setMessage("캐시워크를 사용하기 위해 아래와 같은 권한이 필요로 합니다.\n\n통화/전화 권한: 사용자의 네트워크 상태와 고유아이디 생성을 위해 사용됩니다\n\n파일접근 권한: 걸음수,프로필사진을 저장하기 위해 필요합니다.\n\n권한 미동의시 걸음수가 기록되지 않습니다.\n");
                }

                if (!mBuilder.isShowing())
                    mBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back never leaves the lock screen because super is not called; its only effect is closing an
     * open drawer with animation.
     */
    @Override
    public void onBackPressed()
    {
        if(drawerLayout != null)
        {
            if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                closeDrawer(true);
            }
        }
    }

    /**
     * Resets the news tab strip to its start and unlocks the drawer before closing, since the
     * scroll listeners may have left it LOCKED_OPEN; the flag chooses animated (back key, close
     * button) or instant (onResume).
     */
    public void closeDrawer(boolean animation)
    {
        newsTabs.scrollTo(0, 0);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.closeDrawer(Gravity.RIGHT, animation);
    }

    public void openDrawer()
    {
        drawerLayout.openDrawer(Gravity.RIGHT, true);
    }

    private void initPager()
    {
        pager = (ViewPager)findViewById(R.id.pager);
        // The adapter serves two pages: 0 is an empty fragment and 1 the main lock screen
        // fragment.
        adapter = new LockScreenPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Starts on page 1 so the empty page sits to its left and a rightward swipe reveals it.
        pager.setCurrentItem(1, false);
        // A limit of 1 keeps both pages alive, as there are only two.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
                // State 0 is SCROLL_STATE_IDLE; acting only when idle after onPageSelected means
                // the pager has settled on its new page.
                if(state == 0 && isPageChanged)
                {
                    if(pager.getCurrentItem() == 0)
                    {
                        rl_background.setBackgroundColor(0x00000000);
                        rl_background.setVisibility(View.GONE);
                        // Settling on the empty page hides the backdrop and moves the whole task
                        // back, uncovering what is beneath; the next onResume puts the pager back
                        // on page 1.
                        moveTaskToBack(true);
                    }
                    else if(pager.getCurrentItem() == 2)
                    {
                        try
                        {
                            // Launches the secure capture intent, the camera mode usable over the
                            // keyguard; isPageChanged is then cleared so this runs once per swipe.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
                            startActivityForResult(intent, REQUEST_CAMERA);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        isPageChanged = false;
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                try
                {
                    // Sets ViewPager's private mFlingDistance, the minimum drag in pixels for a
                    // fling to change page, by reflection. A shrinking offset means the drag heads
                    // toward page 0, so the threshold drops to 80 and a short flick leaves the
                    // screen; e.g. lastOffset 0.90 then 0.85 gives 0.05 > 0 and sets 80, while
                    // dragging back toward page 1 sets 800. If the field is missing, the exception
                    // is printed and the defaults stay.
                    Field field = ViewPager.class.getDeclaredField("mFlingDistance");
                    field.setAccessible(true);
                    if (lastOffset - positionOffset > 0)
                    {
                        field.set(pager, 80);
                    }
                    else
                    {
                        field.set(pager, 800);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                lastOffset = positionOffset;

                // Position 0 with an offset between 0 and 1 means the view lies between the empty
                // page and the main page.
                if (position == 0)
                {
                    // 잠금 상태에서 스크롤 위치에 따라 배경 표시/숨김
                    if (positionOffset < 0.25f)
                    {
                        if (keyguardManager.inKeyguardRestrictedInputMode())
                        {
                            if(rl_background.getVisibility() == View.VISIBLE)
                            {
                                rl_background.setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        if(keyguardManager.inKeyguardRestrictedInputMode())
                        {
                            if(rl_background.getVisibility() == View.GONE)
                            {
                                rl_background.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                // Only flags the change; the action waits for the idle state handled above.
                isPageChanged = true;
            }
        });
    }

    private void initDrawer()
    {
        rl_background = (RelativeLayout) findViewById(R.id.rl_background);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        profileImg = (ImageView) findViewById(R.id.profile);
        nicknameText = (TextView) findViewById(R.id.nickname);
        tv_team_name = (TextView) findViewById(R.id.tv_team_name);
        cashText = (TextView) findViewById(R.id.cash);
        weatherLayout = (RelativeLayout) findViewById(R.id.weather_layout);
        weatherImg = (ImageView) findViewById(R.id.weather_img);
        weatherTitle = (TextView) findViewById(R.id.weather_title);
        weatherDesc = (TextView) findViewById(R.id.weather_subtitle);
        closeDrawer = (ImageButton)findViewById(R.id.close);
        scLotto = (LinearLayout) findViewById(R.id.lotto);
        scStat = (LinearLayout) findViewById(R.id.stat);
        scShop = (LinearLayout)findViewById(R.id.shop);
        scRank = (LinearLayout)findViewById(R.id.rank);
        fabScroll = (HorizontalScrollView) findViewById(R.id.fab_scrollView);
        fabAdd = (ImageButton) findViewById(R.id.fab_add);
        fabAppContainer = (LinearLayout) findViewById(R.id.fab_app_container);
        banner = (ImageView) findViewById(R.id.banner);
        coupon = (LinearLayout) findViewById(R.id.coupon);
        loggedInHeader = (RelativeLayout)findViewById(R.id.logged_in);
        loggedOutHeader = (LinearLayout)findViewById(R.id.logged_out);

        rl_rank_new_bg_line = (RelativeLayout)findViewById(R.id.rl_rank_new_bg_line);
        iv_menu_rank_new = (ImageView) findViewById(R.id.iv_menu_rank_new);

        rl_shop_new_bg_line  = (RelativeLayout)findViewById(R.id.rl_shop_new_bg_line);
        iv_menu_shop_new = (ImageView) findViewById(R.id.iv_menu_shop_new);

        rl_lotto_new_bg_line  = (RelativeLayout)findViewById(R.id.rl_lotto_new_bg_line);
        iv_menu_lotto_new = (ImageView) findViewById(R.id.iv_menu_lotto_new);

        // Each "new" badge and its line stay visible until its flag turns true; the lotto and game
        // taps set theirs at once, the rank flag only after a successful join. The default false
        // means a fresh install shows all three.
        if(!pref.getBoolean("FRIEND_RANK_NEW_FLAG", false)){
            iv_menu_rank_new.setVisibility(View.VISIBLE);
            rl_rank_new_bg_line.setVisibility(View.VISIBLE);
        }
        else{
            iv_menu_rank_new.setVisibility(View.GONE);
            rl_rank_new_bg_line.setVisibility(View.GONE);
        }

        if(!pref.getBoolean("LOCKSCREEN_GAME_NEW_FLAG", false)){
            iv_menu_shop_new.setVisibility(View.VISIBLE);
            rl_shop_new_bg_line.setVisibility(View.VISIBLE);
        }
        else{
            iv_menu_shop_new.setVisibility(View.GONE);
            rl_shop_new_bg_line.setVisibility(View.GONE);
        }

        if(!pref.getBoolean("FRIEND_LOTTO_NEW_FLAG", false)){
            iv_menu_lotto_new.setVisibility(View.VISIBLE);
            rl_lotto_new_bg_line.setVisibility(View.VISIBLE);
        }
        else{
            iv_menu_lotto_new.setVisibility(View.GONE);
            rl_lotto_new_bg_line.setVisibility(View.GONE);
        }

        if(!pref.getBoolean("FRIEND_RANK_NEW_FLAG", false)){
            iv_menu_rank_new.setVisibility(View.VISIBLE);
            rl_rank_new_bg_line.setVisibility(View.VISIBLE);
        }
        else{
            iv_menu_rank_new.setVisibility(View.GONE);
            rl_rank_new_bg_line.setVisibility(View.GONE);
        }

        // While the app row is scrolled away from its start, the drawer is locked open so sideways
        // drags scroll the row instead of closing the drawer; it is unlocked only when the row is
        // back at 0 and the news pager is on its first tab. Returning false lets the scroll view
        // still handle the touch.
        fabScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int scrollX = view.getScrollX();
                if(scrollX == 0){
                    if(newsPager.getCurrentItem() == 0){
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                }else{
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
                return false;
            }
        });

        tv_team_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mTeamName stays empty until getMyTeamListAPI finds a team, so before that, or
                // with no team, the label opens team search; otherwise the timeline gets both the
                // name and the id.
                if(mTeamName.equals("")){
                    startActivity(new Intent(LockScreenActivity19.this, TeamSearchActivity.class));
                }else{
                    startActivity(new Intent(LockScreenActivity19.this, TeamTimelineActivity.class)
                            .putExtra("teamName", mTeamName)
                            .putExtra("teamId", mTeamid));
                }
            }
        });

        coupon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(LockScreenActivity19.this, CouponActivity.class));
                // slide_in_bottom paired with R.anim.none is the transition used for the screens
                // opened from the drawer.
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
            }
        });

        banner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a stored USER_ID the banner leads to SplashActivity; otherwise the same
                // friend event flag that onResume uses for the image chooses FriendInviteActivity
                // over ViralActivity.
                if(pref.getString("USER_ID", null) == null)
                {
                    startActivity(new Intent(LockScreenActivity19.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                    return;
                }
                if(SP.getInstance().getBoolean("FRIEND_EVENT", false))
                {
                    startActivity(new Intent(LockScreenActivity19.this, FriendInviteActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
                else
                {
                    startActivity(new Intent(LockScreenActivity19.this, ViralActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
        });

        // Built here with forceReset false; only the reset broadcast rebuilds it later.
        initNewsLayout(false);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                // One-time step: the handle's "new" icon on the main fragment is hidden and the
                // flag saved, so later opens skip this block. The static view reference is checked
                // because it may be null.
                if(!pref.getBoolean("DALRITIX_LOCKSCREEN_NEW_ICON", false))
                {

                    if(LockScreenMainFragment.iv_navi_handle_new != null){
                        LockScreenMainFragment.iv_navi_handle_new.setVisibility(View.GONE);
                    }
                    pref.edit().putBoolean("DALRITIX_LOCKSCREEN_NEW_ICON", true).apply();
                }

                // The team label is fetched from the server on every open, not taken from a cache.
                getMyTeamListAPI();

            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                // Closing returns the news tab and app row to their start and unlocks the drawer,
                // so the lock rules in the scroll listeners start from a neutral state on the next
                // open.
                newsPager.setCurrentItem(0);
                fabScroll.scrollTo(0, 0);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
                // The work runs only once the drag has settled with the drawer open, not while it
                // slides.
                if(newState == DrawerLayout.STATE_IDLE)
                {
                    if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
                    {
                        showWeather();
                        // The app-wide shouldRefreshCash flag chooses a server fetch through
                        // refreshCash; otherwise the nickname, the formatted POINT value and the
                        // profile image come from preferences.
                        if(DalriTixApp.shouldRefreshCash)
                        {
                            refreshCash();
                        }
                        else
                        {
                            nicknameText.setText(pref.getString("NICKNAME", getString(R.string.user)));
                            cashText.setText(Utils.numberFormat(pref.getInt("POINT", 0)));

                            String profileImgUrl = pref.getString("PROFILE_URL", null);
                            if (profileImgUrl != null && !profileImgUrl.isEmpty())
                            {
                                // A value starting with http is loaded as it is; anything else is
                                // a key resolved through ImageUrlCache. Both show the placeholder
                                // while loading and crop to a circle.
                                if(profileImgUrl.startsWith("http"))
                                {
                                    Picasso.with(LockScreenActivity19.this).load(pref.getString("PROFILE_URL", null)).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(profileImg);
                                }
                                else
                                {
                                    Picasso.with(LockScreenActivity19.this).load(ImageUrlCache.getInstance().getImageUrl(pref.getString("PROFILE_URL", null))).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(profileImg);
                                }
                            }
                        }

                        // A user counts as logged in only when both USER_ID and NICKNAME are
                        // stored. Otherwise every key in the default preferences is cleared,
                        // including the weather cache, badge flags and the first-open flag, and
                        // the logged-out header opens SplashActivity.
                        if (pref.getString("USER_ID", null) != null && pref.getString("NICKNAME", null) != null)
                        {
                            loggedOutHeader.setVisibility(View.GONE);
                            loggedInHeader.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            pref.edit().clear().apply();
                            loggedOutHeader.setVisibility(View.VISIBLE);
                            loggedInHeader.setVisibility(View.GONE);
                            loggedOutHeader.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    startActivity(new Intent(LockScreenActivity19.this, SplashActivity.class));
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                                }
                            });
                        }

                        try
                        {
                            // Each settled open logs a drawer_open analytics event with no
                            // parameters; a failure is only printed.
                            FirebaseAnalytics.getInstance(LockScreenActivity19.this).logEvent("drawer_open", new Bundle());
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Fills the app row at setup; the dialog's handler reloads it on any message, whatever its
        // content.
        refreshAppListFromDB();
        fabAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The Handler is created here on the UI thread, so handleMessage and the reload
                // run on that thread.
                AppDialog dialog = new AppDialog(LockScreenActivity19.this, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        refreshAppListFromDB();
                    }
                });
                dialog.show();
            }
        });


        // Lotto 클릭 시
        scLotto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The badge is cleared on tap whether or not the user is logged in; the flag is
                // written only the first time.
                iv_menu_lotto_new.setVisibility(View.GONE);
                rl_lotto_new_bg_line.setVisibility(View.GONE);
                if(!pref.getBoolean("FRIEND_LOTTO_NEW_FLAG", false)){
                    pref.edit().putBoolean("FRIEND_LOTTO_NEW_FLAG", true).apply();
                }


                // Same login rule as the drawer header: both USER_ID and NICKNAME, otherwise
                // SplashActivity.
                if(pref.getString("USER_ID", null) != null && pref.getString("NICKNAME", null) != null)
                {
                    startActivity(new Intent(LockScreenActivity19.this, LottoActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
                else
                {
                    startActivity(new Intent(LockScreenActivity19.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
        });

        // Stat 클릭 시
        scStat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(pref.getString("USER_ID", null) != null && pref.getString("NICKNAME", null) != null)
                {
                    Intent intent = new Intent(LockScreenActivity19.this, DalriTixMainActivity.class);
                    // The extra key is spelled start_postion; this handler passes 1 and the rank
                    // handler passes 2.
                    intent.putExtra("start_postion", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
                else
                {
                    startActivity(new Intent(LockScreenActivity19.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
            }
        });

        // 게임 클릭 시
        scShop.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                iv_menu_shop_new.setVisibility(View.GONE);
                rl_shop_new_bg_line.setVisibility(View.GONE);
                if(!pref.getBoolean("LOCKSCREEN_GAME_NEW_FLAG", false)){
                    pref.edit().putBoolean("LOCKSCREEN_GAME_NEW_FLAG", true).apply();
                }

                if(pref.getString("USER_ID", null) != null && pref.getString("NICKNAME", null) != null)
                {
                    // A missing or empty MOVI_GAME_URL opens GameMainActivity; any non-empty value
                    // opens MoviGameWebViewActivity instead.
                    if(TextUtils.isEmpty(SP.getInstance().getString("MOVI_GAME_URL", null))){
                        startActivity(new Intent(LockScreenActivity19.this, GameMainActivity.class));
                    }else{
                        startActivity(new Intent(LockScreenActivity19.this, MoviGameWebViewActivity.class));
                    }
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
                else{
                    startActivity(new Intent(LockScreenActivity19.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);

                }
            }
        });

        // Rank 클릭 시
        scRank.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(pref.getString("USER_ID", null) != null && pref.getString("NICKNAME", null) != null)
                {
                    // Rank first joins through participateStepBet on the shared Volley queue;
                    // navigation happens only in the response callback, so the tap shows nothing
                    // until the server answers.
                    JsonObjectRequest objectRequest = RestClient.participateStepBet(null, new ResponseHandler()
                    {
                        @Override
                        public void handleResponse(JSONObject response)
                        {
                            // A null response or one carrying error only logs to Crashlytics, and
                            // a parse exception is printed; in both cases the screen stays where
                            // it is and the rank badge remains.
                            if(response != null && !response.has("error"))
                            {
                                try
                                {
                                    JSONObject result = response.getJSONObject("result");
                                    String stepBetId = result.getString("stepbet");

                                    //스탭벳 아이디 넣기
                                    pref.edit().putString("STEPBET_ID", stepBetId).commit();

                                    // nextInt(4) gives 0 to 3, spreading devices over four topics
                                    // per stepbet; e.g. stepbet id abc with 2 subscribes to
                                    // stepbet_abc_2.
                                    int randomTime = new Random().nextInt(4);
                                    FirebaseMessaging.getInstance().subscribeToTopic("stepbet_" + stepBetId + "_" + randomTime);

                                    iv_menu_rank_new.setVisibility(View.GONE);
                                    rl_rank_new_bg_line.setVisibility(View.GONE);
                                    if(!pref.getBoolean("FRIEND_RANK_NEW_FLAG", false)){
                                        pref.edit().putBoolean("FRIEND_RANK_NEW_FLAG", true).apply();
                                    }

                                    Intent intent = new Intent(LockScreenActivity19.this, DalriTixMainActivity.class);
                                    intent.putExtra("start_postion", 2);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                                    // Returns after navigating, so nothing else runs in this
                                    // callback.
                                    return;

                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                Crashlytics.log("StepBetIntroActivity: RestClient.participateStepBet failed!");
                            }
                        }
                    });

                    // The application holds the RequestQueue, so this and the other Volley calls
                    // here share one queue.
                    DalriTixApp app = (DalriTixApp)LockScreenActivity19.this.getApplication();
                    RequestQueue queue = app.requestQueue();
                    queue.add(objectRequest);
                }
                else
                {
                    startActivity(new Intent(LockScreenActivity19.this, SplashActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                }
                return;
            }
        });

        closeDrawer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeDrawer(true);
            }
        });
        weatherLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The weather row opens nothing itself; it broadcasts LOCKSCREEN_URL_OPEN with the
                // page address in the url extra for a receiver of that action.
                sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_URL_OPEN").putExtra("url", "http://m.weather.naver.com/m/main.nhn"));
            }
        });

        // Initial header values from preferences, the same ones the drawer refreshes when an open
        // settles.
        nicknameText.setText(pref.getString("NICKNAME", getString(R.string.user)));
        cashText.setText(Utils.numberFormat(pref.getInt("POINT", 0)));
        String profileImgUrl = pref.getString("PROFILE_URL", null);
        if (profileImgUrl != null && !profileImgUrl.isEmpty())
        {
            if(profileImgUrl.startsWith("http"))
            {
                Picasso.with(this).load(pref.getString("PROFILE_URL", null)).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(profileImg);
            }
            else
            {
                Picasso.with(this).load(ImageUrlCache.getInstance().getImageUrl(pref.getString("PROFILE_URL", null))).placeholder(R.drawable.img_mypage).transform(new CircleTransformation()).into(profileImg);
            }
        }
    }

    /**
     * Fetches the user's teams with DalriTixApp.token and shows the first as the label. An empty
     * list shows the empty-team string but leaves mTeamid and mTeamName as they were; an
     * unsuccessful response, an error in the body or a failure callback leaves everything
     * unchanged.
     */
    private void getMyTeamListAPI(){
        ((DalriTixAPI) DalriTixAPI.mRetrofit.create(DalriTixAPI.class)).getMyTeamListAPI(DalriTixApp.token).enqueue(new Callback<MyTeamListInfo>() {
            @Override
            public void onResponse(Call<MyTeamListInfo> call, Response<MyTeamListInfo> response) {
                if(response.isSuccessful() && response.body().getError() == null){

                    if(response.body().getResult().size() > 0){
                        mTeamid = response.body().getResult().get(0).getId();
                        mTeamName = response.body().getResult().get(0).getName();
                        tv_team_name.setText("#" + mTeamName);
                        // The first team is also saved under KEY_MY_TEAM_ID and KEY_MY_TEAM_NAME
                        // in SP.
                        SP.getInstance().put("KEY_MY_TEAM_ID", mTeamid, false);
                        SP.getInstance().put("KEY_MY_TEAM_NAME", mTeamName, false);

                    }else{
                        tv_team_name.setText(getString(R.string.s_my_team_empty));
                    }

                }
            }

            @Override
            public void onFailure(Call<MyTeamListInfo> call, Throwable t) {

            }
        });
    }

    private void initNewsLayout(boolean forceReset)
    {
        // Builds the news pager only once; forceReset rebuilds it with a fresh adapter, as the
        // reset broadcast requests.
        if(newsPager == null || forceReset)
        {
            newsPager = (ViewPager)findViewById(R.id.news_pager);
            newsTabs = (PagerSlidingTabStrip)findViewById(R.id.news_tabs);
            // dpToPx converts 16 dp to pixels for the tab text size.
            newsTabs.setTextSize(Utils.dpToPx(16));
            newsTabs.setTextColorResource(R.color.colorAccent);
            newsPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
            newsTabs.setViewPager(newsPager);
            newsPager.setOffscreenPageLimit(1);

            // The strip's first child is the LinearLayout of tab TextViews it creates from the
            // adapter titles, so this cast needs setViewPager to have run just above.
            final LinearLayout tabsLinearLayout = (LinearLayout) newsTabs.getChildAt(0);
            for(int i = 0; i < tabsLinearLayout.getChildCount(); i++)
            {

                TextView textView = (TextView) tabsLinearLayout.getChildAt(i);
                if(i == 0) {
                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
            // Same rule as the app row: while the tab strip is scrolled sideways, the drawer is
            // locked open and asked not to intercept touches, so sideways drags move the tabs; at
            // scroll 0 it is released.
            newsTabs.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollX = newsTabs.getScrollX();
                    if(scrollX == 0){
                        drawerLayout.requestDisallowInterceptTouchEvent(false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }else{
                        drawerLayout.requestDisallowInterceptTouchEvent(true);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    }

                }
            });

            // Registered on the strip, which passes the pager's page callbacks on to it.
            newsTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    for(int i = 0; i < tabsLinearLayout.getChildCount(); i++)
                    {
                        TextView textView = (TextView) tabsLinearLayout.getChildAt(i);
                        if(i == position) {
                            textView.setTextColor(getResources().getColor(R.color.colorAccent));
                        }else{
                            textView.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }

                    // The lock rule matches the app row listener: unlocked only on the first tab
                    // with the row at its start; any other tab locks the drawer open so swipes
                    // change tabs instead of closing it.
                    if(position == 0){
                        if(fabScroll.getScrollX() == 0){
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                        }
                    }else{
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
        }
    }

    private void showWeather()
    {
        try
        {
            // Without location permission the weather row is hidden and nothing is requested.
            if(!Utils.checkLocationPermission(this, DalriTixApp.LOCATION_PERMISSION))
            {
                weatherLayout.setVisibility(View.GONE);
                return;
            }

            double latitude = 0;
            double longitude = 0;
            LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // Providers are tried in the order passive, network, GPS, and only the first enabled
            // one is asked. Its last known fix may be null, which leaves both coordinates at 0 and
            // makes fetchWeather hide the row.
            if(locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if(location != null)
            {
                longitude = location.getLongitude();
                latitude =  location.getLatitude();
            }

            // The cache lasts one hour: saved at 10:00, an open at 10:30 finds 11:00 not yet past
            // and redraws LOCKSCREEN_WEATHER_JSON, while an open at 11:05 fetches again. No stored
            // timestamp means a fetch.
            String lastRefreshed = pref.getString("LOCKSCREEN_WEATHER_DATETIME", null);
            if(lastRefreshed == null)
            {
                fetchWeather(latitude, longitude);
            }
            else
            {
                DateTime dateTime = new DateTime(lastRefreshed);
                if(dateTime.plusHours(1).isBeforeNow())
                {
                    fetchWeather(latitude, longitude);
                }
                else
                {
                    try
                    {
                        // If the cached JSON fails to parse, the error is printed and the row
                        // keeps its previous state.
                        JSONObject data = new JSONObject(pref.getString("LOCKSCREEN_WEATHER_JSON", null));
                        Weather weather = ResponseParser.parseWeather(data);
                        drawWeather(weather);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
            weatherLayout.setVisibility(View.GONE);
        }
    }

    private void drawWeather(Weather weather)
    {
        // Permission is checked again because this can run later, from the fetch callback.
        if(Utils.checkLocationPermission(this, DalriTixApp.LOCATION_PERMISSION))
        {
            if(weather != null)
            {
                weatherLayout.setVisibility(View.VISIBLE);
                weatherImg.setImageResource(Utils.getWeatherSkyIcon(weather.skyCode));
                // Temperatures are cast to int, which truncates: 23.7 shows 23°C and -0.5 shows
                // 0°C.
                weatherTitle.setText(weather.sky + " " + (int)weather.tempNow + "°C" + " (" + weather.county + ")");
                weatherDesc.setText(getString(R.string.temp_high) + " " + (int)weather.tempHigh + "°C / " + getString(R.string.temp_low) + " " + (int)weather.tempLow + "°C");

                // The sky code picks one of three broadcasts: the three codes here send the rain
                // action, the four codes in the next test send snow, and any other code sends
                // clear.
                if(weather.skyCode.equals("SKY_O08") || weather.skyCode.equals("SKY_O11") || weather.skyCode.equals("SKY_O12"))
                {
                    sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_RAIN"));
                }
                else if(weather.skyCode.equals("SKY_O09") || weather.skyCode.equals("SKY_O10") || weather.skyCode.equals("SKY_O13") || weather.skyCode.equals("SKY_O14"))
                {
                    sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_SNOW"));
                }
                else
                {
                    sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_CLEAR"));
                }
            }
            else
            {
                // A null weather object hides the row.
                weatherLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            weatherLayout.setVisibility(View.GONE);
        }
    }

    // 뉴스 Pager 어댑터
    public class NewsPagerAdapter extends FragmentPagerAdapter
    {
        public NewsPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        /**
         * Eight tabs, matching cases 0 to 7 in getItem and getPageTitle; any other position
         * returns null.
         */
        @Override
        public int getCount()
        {
            return 8;
        }

        @Override
        public Fragment getItem(int position)
        {
            switch(position)
            {
                case 0:
                    // Each tab passes a category key string to DrawerNewsFragment.newInstance; the
                    // pager keeps each created fragment and reuses it.
                    return DrawerNewsFragment.newInstance("TOTAL");
                case 1:
                    return DrawerNewsFragment.newInstance("LIFE");
                case 2:
                    return DrawerNewsFragment.newInstance("ECONOMY");
                case 3:
                    return DrawerNewsFragment.newInstance("POLITICS");
                case 4:
                    return DrawerNewsFragment.newInstance("SOCIETY");
                case 5:
                    return DrawerNewsFragment.newInstance("IT");
                case 6:
                    return DrawerNewsFragment.newInstance("GLOBAL");
                case 7:
                    return DrawerNewsFragment.newInstance("ENTERTAINMENT");
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch(position) // 탭별 이름
            {
                case 0:
                    // Each title is padded with one space on each side, which widens the tab's
                    // text.
                    return " " + getString(R.string.lockscreen_news_total) + " ";
                case 1:
                    return " " + getString(R.string.lockscreen_news_life) + " ";
                case 2:
                    return " " + getString(R.string.lockscreen_news_economy) + " ";
                case 3:
                    return " " + getString(R.string.lockscreen_news_politics) + " ";
                case 4:
                    return " " + getString(R.string.lockscreen_news_society) + " ";
                case 5:
                    return " " + getString(R.string.lockscreen_news_it) + " ";
                case 6:
                    return " " + getString(R.string.lockscreen_news_global) + " ";
                case 7:
                    return " " + getString(R.string.lockscreen_news_ent) + " ";

                default:
                    return null;
            }
        }
    }

    /**
     * Two pages only: position 0 is the empty page whose selection backgrounds the task, position
     * 1 the main fragment.
     */
    private class LockScreenPagerAdapter extends FragmentPagerAdapter
    {
        public LockScreenPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public Fragment getItem(int position)
        {
            switch(position)
            {
                case 0:
                    return LockScreenEmptyFragmentLeft.newInstance();
                case 1:
                    return LockScreenMainFragment.newInstance();
            }
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshAppListFromDB()
    {
        // Returns without touching the row unless READ_PHONE_STATE is granted, checked through the
        // same Utils helper.
        if(!Utils.checkLocationPermission(this, Manifest.permission.READ_PHONE_STATE))
        {
            return;
        }

        try
        {
            // Removes every child except the last, which stays at the end; with 7 children,
            // removeViews(0, 6) leaves just that one.
            fabAppContainer.removeViews(0, fabAppContainer.getChildCount() - 1);

            ImageView group_icon = new ImageView(this);
            LinearLayout.LayoutParams group_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
            group_params.rightMargin = Utils.dpToPx(6);
            group_icon.setLayoutParams(group_params);

            group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_internet));
            group_icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(LockScreenActivity19.this, DalriTixCommonWebviewActivity.class).putExtra("url", "http://m.naver.com"));
                }
            });
            // Each fixed shortcut is inserted at index 0, so the last inserted ends leftmost: the
            // final order is call, camera, gallery, internet, then stored apps, then the kept last
            // child.
            fabAppContainer.addView(group_icon, 0);

            group_icon = new ImageView(this);
            group_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
            group_params.rightMargin = Utils.dpToPx(6);
            group_icon.setLayoutParams(group_params);
            group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_gallery));
            group_icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                     // The gallery and call shortcuts both go through AppLaunchActivity, told
                     // apart by the type extra.
                     startActivity(new Intent(LockScreenActivity19.this, AppLaunchActivity.class).putExtra("type", "gallery"));
                }
            });
            fabAppContainer.addView(group_icon, 0);

            group_icon = new ImageView(this);
            group_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
            group_params.rightMargin = Utils.dpToPx(6);
            group_icon.setLayoutParams(group_params);
            group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_camera));
            group_icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The camera shortcut starts the secure capture intent directly, with no
                    // request code.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE_SECURE);
                    startActivity(intent);
                }
            });
            fabAppContainer.addView(group_icon, 0);

            group_icon = new ImageView(this);
            group_params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
            group_params.rightMargin = Utils.dpToPx(6);
            group_icon.setLayoutParams(group_params);
            group_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_call));
            group_icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                     startActivity(new Intent(LockScreenActivity19.this, AppLaunchActivity.class).putExtra("type", "call"));
                }
            });
            fabAppContainer.addView(group_icon, 0);

            // Reads the stored list off the UI thread. The file dalritix.db under external storage
            // holds a tree map from package name to title; keys come back sorted, and each pair is
            // posted to the UI thread for addApp, which inserts before the last child, so stored
            // apps follow the fixed icons in key order.
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    Utils.checkAppDir();
                    // checkAppDir runs first; the database is opened on each call and closed at
                    // the end, and closeOnJvmShutdown closes it if the process ends first.
                    DB db = DBMaker.newFileDB(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalritix/" + "dalritix.db")).closeOnJvmShutdown().make();
                    final ConcurrentNavigableMap<String, String> db_table_applist = db.getTreeMap("db_table_applist");

                    NavigableSet<String> keys = db_table_applist.keySet();
                    for(final String key : keys)
                    {
                        final String title  = db_table_applist.get(key);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addApp(key, title);
                            }
                        });
                    }
                    db.close();
                    return null;
                }
            }.execute();
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
        }
    }

    private void fetchWeather(double lat, double lng)
    {
        // A zero latitude or longitude, which is what showWeather passes when no location was
        // found, hides the row without sending a request.
        if(lat == 0 || lng == 0)
        {
            weatherLayout.setVisibility(View.GONE);
            return;
        }

        JsonObjectRequest objectRequest = RestClient.getDalritixWeather(lat, lng, new ResponseHandler()
        {
            @Override
            public void handleResponse(JSONObject response)
            {
                try
                {
                    // A non-null result is cached as JSON with the current time in Joda's ISO
                    // form, which showWeather reads back with new DateTime(String) for the
                    // one-hour check.
                    if(!response.isNull("result"))
                    {
                        JSONObject result = response.getJSONObject("result");
                        final SharedPreferences.Editor editor = pref.edit();
                        editor.putString("LOCKSCREEN_WEATHER_JSON", result.toString());
                        editor.putString("LOCKSCREEN_WEATHER_DATETIME", new DateTime().toString());
                        editor.apply();

                        Weather weather = ResponseParser.parseWeather(result);
                        drawWeather(weather);
                    }
                    else
                    {
                        // A null result, like any exception below, hides the row.
                        weatherLayout.setVisibility(View.GONE);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    weatherLayout.setVisibility(View.GONE);
                }
            }
        });

        DalriTixApp app = (DalriTixApp) getApplication();
        RequestQueue queue = app.requestQueue();
        queue.add(objectRequest);
    }
    private void refreshCash()
    {
        JsonObjectRequest objectRequest = RestClient.getUser(new ResponseHandler()
        {
            @Override
            public void handleResponse(JSONObject response)
            {
                try
                {
                    // A response with error returns early, leaving shouldRefreshCash set, so the
                    // next settled drawer open tries again.
                    if(response.has("error"))
                    {
                        return;
                    }

                    JSONObject result = response.getJSONObject("result");

                    User user = ResponseParser.parseUser(result);

                    // The watch auth time from the user record is stored through CashBandAuthUtil
                    // before the preferences are written.
                    CashBandAuthUtil.getInstance().setAuthTime(LockScreenActivity19.this, user.watchAuthTime);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("POINT", user.point);
                    // A user with neither kakaoUid nor fbUid but with an anonymousId counts as not
                    // logged in; any other mix sets IS_LOGIN true. That apply already writes POINT
                    // and IS_LOGIN, and the SMS flag set afterwards is written by the commit
                    // below.
                    if(user.kakaoUid == null && user.fbUid == null && user.anonymousId != null)
                    {
                        editor.putBoolean("IS_LOGIN", false).apply();
                        Utils.LOG("#### 비로그인 사용자");
                    }
                    else
                    {
                        editor.putBoolean("IS_LOGIN", true).apply();
                        Utils.LOG("#### 로그인 사용자");
                    }

                    if(user.smsAuth)
                    {
                        editor.putBoolean("GUEST_AUTH_SMS", true);
                    }
                    else
                    {
                        editor.putBoolean("GUEST_AUTH_SMS", false);
                    }
                    editor.commit();

                    // The label and the app-wide flag change only after a successful parse, so a
                    // failed fetch is retried on the next open.
                    cashText.setText(String.valueOf(user.point));
                    DalriTixApp.shouldRefreshCash = false;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        DalriTixApp app = (DalriTixApp) getApplication();
        RequestQueue queue = app.requestQueue();
        queue.add(objectRequest);
    }

    private void addApp(final String pkgName, final String title)
    {
        ImageView icon = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
        params.rightMargin = Utils.dpToPx(6);
        icon.setLayoutParams(params);
        try
        {
            // getApplicationIcon throws for a package that is no longer installed; the catch then
            // skips the icon, so such entries stay in the database but do not appear.
            Drawable drawable = pm.getApplicationIcon(pkgName);
            // May be null for a package with no launcher activity; a tap then only shows the
            // toast, if any.
            final Intent intent = pm.getLaunchIntentForPackage(pkgName);
            icon.setImageDrawable(drawable);
            icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
                    // While the keyguard still restricts input, the lockscreen_dismiss string is
                    // shown as a long toast; the app is launched anyway.
                    if(keyguardManager.inKeyguardRestrictedInputMode())
                    {
                        Toast.makeText(LockScreenActivity19.this, getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG).show();
                    }

                    if(intent != null)
                   {
                        // The app starts in its own task, and this lock screen finishes so it does
                        // not sit on top of it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            icon.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // A 20 ms vibration confirms the long press; the dialog fills %s with the
                    // title, and confirming removes the entry through removeAppFromDB. Returning
                    // true consumes the press so no click follows.
                    vibrator.vibrate(20);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LockScreenActivity19.this);
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            removeAppFromDB(pkgName, title);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage(getString(R.string.lockscreen_app_delete).replace("%s", title));
                    builder.show();
                    return true;
                }
            });
            // Inserted before the last child, then scrolled fully right so the newest icon is in
            // view.
            fabAppContainer.addView(icon, fabAppContainer.getChildCount() - 1);
            fabScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void removeAppFromDB(final String pkgName, final String title)
    {
        // Deletes the package key in the background and commits before closing, so the change
        // persists; then the UI thread shows a toast with the title and rebuilds the whole row
        // from the database.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                Utils.checkAppDir();
                DB db = DBMaker.newFileDB(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalritix/" + "dalritix.db")).closeOnJvmShutdown().make();
                ConcurrentNavigableMap<String, String> db_table_applist  = db.getTreeMap("db_table_applist");
                db_table_applist.remove(pkgName);
                db.commit();
                db.close();

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String message = getString(R.string.lockscreen_app_deleted).replace("%s", title);
                        Toast.makeText(LockScreenActivity19.this, message, Toast.LENGTH_SHORT).show();
                        refreshAppListFromDB();
                    }
                });
                return null;
            }
        }.execute();
    }
}
