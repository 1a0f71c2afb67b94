/*
 * Drives the lock screen's main panel: clock and date, wallpaper, coach avatar, a popup menu, a
 * banner ad, news and update messages, and a staged tutorial whose current stage is kept in
 * SharedPreferences. onCreate reads preferences and registers a receiver for wallpaper, news, URL,
 * weather and screen-on broadcasts. onCreateView then binds the views and adds the center child
 * fragment, which calls back through the FragmentEventListener methods. onResume registers a
 * clock-tick receiver that onPause removes, and at 00:00 the day's steps are uploaded and the
 * counters reset. A picked gallery image goes through cropping, an image upload and a user update
 * before the avatar changes.
 */
package com.dalritix.dalritix.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.AppConstants;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.SettingsActivity;
import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;
import com.dalritix.dalritix.dialog.CommonShareDialog;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.util.CircleTransformation;
import com.dalritix.dalritix.util.ImageUploader;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.HarvestedReportDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.News;
import com.dalritix.dalritix.util.network.model.Phone;
import com.dalritix.dalritix.util.network.model.User;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for both the center child fragment's events (step changes, coin box clicks and
 * visibility, web links) and the view clicks wired in initView, all dispatched from this single
 * fragment instance.
 */
public class LockScreenMainFragment extends Fragment
        implements LockScreenBaseFragment.FragmentEventListener, View.OnClickListener {

    /**
     * Request code given to startActivityForResult in pickFromGallery and matched in
     * onActivityResult, where it starts the crop screen.
     */
    private static final int REQUEST_PICK = 119;

    private static final int AD_SHOW_DAYS = 3;

    /**
     * Static, so the news setting read in setBaseData is shared by every instance; showNews
     * displays nothing while it is false.
     */
    public static boolean IS_NEWS_SHOW_ENABLED = false;

    /**
     * Static tutorial flag, defaulting to true until initTutorial reads an unfinished stage;
     * onResume, showNews, showCoinBox, initBannerAd, checkUpdate, onCoinBoxClicked and the menu
     * all branch on it.
     */
    public static boolean isTutorialFinished = true;

    private LinearLayout li_slide_layout, li_coach_layout, li_bottom_info, li_tutorial_touch_me;

    private ImageView iv_background, iv_weather_filter, iv_more_menu, iv_coach_photo, iv_touch_feedback,
            iv_tutorial_img, iv_tutorial_coach;

    private TextView tv_lockscreen_date, tv_lockscreen_time, tv_coach_msg, tv_free_cash_msg, tv_tutorial_msg;

    private ProgressBar fab_update_progressbar;

    private RelativeLayout rl_root, rl_navi_handle, rl_tutorial;

    /**
     * Created anew in each onResume and unregistered in onPause, so at most one instance is
     * registered while the fragment is in the foreground.
     */
    private MinuteBroadcastReceiver receiver;

    /**
     * Created and registered once in setBaseData during onCreate, and unregistered in onDestroy on
     * the same context.
     */
    private BroadcastReceiver actionReceiver;

    /**
     * isResume is set in onPause so the next onResume knows the fragment came back and runs
     * showAdCheck once; isShowAD turns true only after initBannerAd has issued a request.
     */
    private boolean isResume = false, isShowAD = false;

    /**
     * Static field pointing at the badge view of the most recently created instance; each initView
     * overwrites it.
     */
    public static ImageView iv_navi_handle_new;

    /**
     * mIsUpdateRequire means the server reported a newer version, mIsUpdateForce that the update
     * is mandatory, and mIsShowUpdateMsg that the optional message was shown on the last
     * screen-on, which lets checkUpdate alternate it with the news.
     */
    private boolean mIsUpdateRequire = false, mIsUpdateForce = false, mIsShowUpdateMsg = false;

    private AdView ad_admob;

    /**
     * Kept after initBannerAd so showAdCheck can reload the ad with the same request.
     */
    private AdRequest adRequest;

    /**
     * Counts resumes on which a requested ad was not on screen; the second such resume reloads the
     * ad and resets this to 0.
     */
    private int adShowFalseCount = 0;

    /**
     * Last news received by broadcast; kept so showNews(null) and checkUpdate can show it again
     * later.
     */
    private News mNews;

    /**
     * Flags for tutorial stage WALK_1: the timer flag stops a second 10-second timer from starting
     * on re-entry, cool-down records that the timer ran out, and step-down records that more than
     * 9 steps were walked or that the tutorial was ended from the menu.
     */
    private boolean mIsTutorialTimerStarted = false, mIsTutorialCoolDown = false, mIsTutorialStepDown = false;

    /**
     * Popup anchored on the more icon; initTutorial clears it and inflates either the normal menu
     * or the tutorial-mode menu.
     */
    private PopupMenu mMoreMenu;

    private SharedPreferences mPref;

    /**
     * Time of the last refresh; the midnight step upload and the once-a-day free cash message both
     * read it.
     */
    private DateTime mTodayDateTime;

    /**
     * Latest count from onStepChanged, compared against the stored baseline in stage WALK_1 and
     * written into the report row after a midnight upload.
     */
    private int steps = 0;

    /**
     * Normalized to "M" or "W" in setBaseData; it only selects which placeholder avatar is used.
     */
    private String mGander = "M";

    /**
     * Public no-argument constructor so the framework can recreate the fragment; callers use
     * newInstance.
     */
    public LockScreenMainFragment() {
    }

    public static LockScreenMainFragment newInstance() {
        return new LockScreenMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView: initView reads mPref for the badge, coach image and
        // wallpaper, and the receiver registered here later updates the bound views.
        setBaseData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater.inflate(R.layout.fragment_lock_screen_main, container, false));
        // 걸음 원과 코인박스 (자식 프래그먼트)
        if (getChildFragmentManager().findFragmentById(R.id.fl_lockscreen_center) == null) {
            // The center fragment is added only when the container holds none, so a child fragment
            // restored by the child manager after recreation is not replaced by a second copy.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_lockscreen_center, LockScreenCenterFragment.newInstance(this)).commit();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed first, then the action receiver from setBaseData is removed
        // from the context it was registered on.
        if (ad_admob != null) {
            ad_admob.destroy();
        }
        super.onDestroy();
        if (actionReceiver != null) {
            getContext().unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; isResume then tells the next onResume that the
        // fragment left the foreground, so the banner is checked on return.
        getActivity().unregisterReceiver(receiver);
        isResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The time is refreshed right away because no tick receiver was registered while paused,
        // so the clock may be minutes behind.
        refreshDateTime();
        // 뉴스 새로고침 요청
        if (isTutorialFinished && !LockScreenCenterFragment.isCoinBoxShow) {
            // The news refresh broadcast is sent only when news could actually be displayed:
            // tutorial done and coin box hidden, the same conditions showNews checks.
            getActivity().sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_REFRESH_NEWS"));
        }
        // Listens for the system minute tick and the app's date-change action; the receiver below
        // acts only on the tick.
        receiver = new MinuteBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("com.dalritix.dalritix.ACTION_DATE_CHANGED");
        getActivity().registerReceiver(receiver, intentFilter);

        // 광고체크 ( 다른 액티비티 갔다가 복귀한 경우에만 )
        if (isResume && isTutorialFinished) {
            // Cleared so the ad check runs once per return, not on later resumes without a pause
            // in between.
            isResume = false;
            showAdCheck();
        }

        // With the tutorial finished, clearing the timer flag lets a restarted tutorial start a
        // fresh WALK_1 timer; otherwise the same overlay initTutorial sets for an unfinished stage
        // is applied again, hiding the slide area, drawer handle, coach bubble and ad.
        if (isTutorialFinished) {
            mIsTutorialTimerStarted = false;
        } else {
            rl_tutorial.setVisibility(View.VISIBLE);
            iv_tutorial_coach.setVisibility(View.VISIBLE);
            tv_tutorial_msg.setVisibility(View.VISIBLE);
            li_slide_layout.setVisibility(View.INVISIBLE);
            rl_navi_handle.setVisibility(View.INVISIBLE);

            li_coach_layout.setVisibility(View.INVISIBLE);
            ad_admob.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles each minute tick by refreshing the clock; when the refreshed time reads 00:00 it
     * uploads the stored step count, so the day's total is sent once on the midnight tick.
     * Example: a tick at 00:00 calls uploadSteps with the "steps" preference, while a tick at
     * 00:01 only updates the clock.
     */
    private class MinuteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The date-change action from the filter fails this test and is ignored here.
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                refreshDateTime();
                // 만보기 초기화
                if (mTodayDateTime.getHourOfDay() == 0 && mTodayDateTime.getMinuteOfHour() == 0) {
                    uploadSteps(mPref.getInt("steps", 0));
                }
            }
        }
    }

    /**
     * Binds all views first, then sizes the bottom info bar for the screen height, sets fonts,
     * builds the popup menu, loads images, applies the tutorial state and requests the ad; click
     * listeners are attached last, once every view is bound.
     */
    private View initView(View view) {
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        iv_background = (ImageView) view.findViewById(R.id.iv_background);
        iv_weather_filter = (ImageView) view.findViewById(R.id.iv_weather_filter);
        iv_more_menu = (ImageView) view.findViewById(R.id.iv_more_menu);
        tv_free_cash_msg = (TextView) view.findViewById(R.id.tv_free_cash_msg);
        tv_lockscreen_time = (TextView) view.findViewById(R.id.tv_lockscreen_time);
        tv_lockscreen_date = (TextView) view.findViewById(R.id.tv_lockscreen_date);
        iv_navi_handle_new = (ImageView) view.findViewById(R.id.iv_navi_handle_new);
        rl_navi_handle = (RelativeLayout) view.findViewById(R.id.rl_navi_handle);
        li_slide_layout = (LinearLayout) view.findViewById(R.id.li_slide_layout);
        li_coach_layout = (LinearLayout) view.findViewById(R.id.li_coach_layout);
        li_bottom_info = (LinearLayout) view.findViewById(R.id.li_bottom_info);
        iv_coach_photo = (ImageView) view.findViewById(R.id.iv_coach_photo);
        fab_update_progressbar = (ProgressBar) view.findViewById(R.id.fab_update_progressbar);
        tv_coach_msg = (TextView) view.findViewById(R.id.tv_coach_msg);
        iv_touch_feedback = (ImageView) view.findViewById(R.id.iv_touch_feedback);
        li_tutorial_touch_me = (LinearLayout) view.findViewById(R.id.li_tutorial_touch_me);
        rl_tutorial = (RelativeLayout) view.findViewById(R.id.rl_tutorial);
        iv_tutorial_img = (ImageView) view.findViewById(R.id.iv_tutorial_img);
        iv_tutorial_coach = (ImageView) view.findViewById(R.id.iv_tutorial_coach);
        tv_tutorial_msg = (TextView) view.findViewById(R.id.tv_tutorial_msg);
        ad_admob = (AdView) view.findViewById(R.id.ad_admob);

        int coinboxBottomMargin = 0;

        // Height in dp is the default display's pixel height divided by the resource density.
        // Example: 1920 px at density 3.0 gives 640 dp, which falls in the middle band, so the
        // margin is round(66 × 3) = 198 px.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Three bands: up to 400 dp uses 48 dp, above 400 up to 720 uses 66 dp, and above 720 uses
        // 106 dp, each converted to pixels with the display density.
        if (dpHeight <= 400) {
            coinboxBottomMargin = Math.round(48 * (displayMetrics.density));
        } else if (400 < dpHeight && dpHeight <= 720) {
            coinboxBottomMargin = Math.round(66 * (displayMetrics.density));
        } else if (dpHeight > 720) {
            coinboxBottomMargin = Math.round(106 * (displayMetrics.density));
        }

        // Only margin-capable layout params are changed, and requestLayout makes the new bottom
        // margin take effect.
        if (coinboxBottomMargin != 0 && li_bottom_info.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) li_bottom_info.getLayoutParams())
                    .setMargins(0, 0, 0, coinboxBottomMargin);
            li_bottom_info.requestLayout();
        }

        // Fonts are loaded by asset file name; Typeface.createFromAsset throws if the asset cannot
        // be found.
        Typeface robotoThin = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Thin.ttf");
        tv_lockscreen_time.setTypeface(robotoThin);
        Typeface robotoLight = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        tv_lockscreen_date.setTypeface(robotoLight);

        // The new-badge on the drawer handle stays visible until the new-icon preference flag has
        // been set to true.
        if (!mPref.getBoolean("DALRITIX_LOCKSCREEN_NEW_ICON", false)) {
            iv_navi_handle_new.setVisibility(View.VISIBLE);
        } else {
            iv_navi_handle_new.setVisibility(View.GONE);
        }

        // The menu starts with the normal items; initTutorial replaces them with the tutorial
        // variant while a tutorial stage is active.
        mMoreMenu = new PopupMenu(getContext(), iv_more_menu);
        getActivity().getMenuInflater().inflate(R.menu.lockscreen, mMoreMenu.getMenu());
        mMoreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Items are dispatched by their order value, not by id: 99 opens sharing, 100
                // picks a coach photo, 200 opens the background picker, 300 shows help, 400
                // restarts or ends the tutorial, 500 opens settings. Every branch returns false.
                switch (menuItem.getOrder()) {
                    case 99:
                        new CommonShareDialog(getActivity(), CommonShareDialog.REF_LOCKSCREEN, rl_root.getRootView())
                                .show();
                        return false;
                    case 100: {
                        KeyguardManager keyguardManager = (KeyguardManager) getActivity()
                                .getSystemService(Context.KEYGUARD_SERVICE);
                        // When the keyguard is still up, a toast asks the user to dismiss it, but
                        // the gallery picker is opened either way.
                        if (keyguardManager.inKeyguardRestrictedInputMode()) {
                            Toast.makeText(getActivity(), getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG)
                                    .show();
                        }
                        pickFromGallery();
                        return false;
                    }
                    case 200: {
                        Intent intent = new Intent(getActivity(), BackgroundSelectActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return false;
                    }
                    case 300: {
                        KeyguardManager keyguardManager = (KeyguardManager) getActivity()
                                .getSystemService(Context.KEYGUARD_SERVICE);
                        // On the keyguard only a dialog with a confirm button is shown and the
                        // method returns; past the keyguard, a help dialog offers two buttons that
                        // both call sendCsEmail, with false for the "no" button and true for the
                        // CS button.
                        if (keyguardManager.inKeyguardRestrictedInputMode()) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.coinbox_lockscreen_help_msg));
                            builder.setNegativeButton(getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                            return false;
                        }

                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.coinbox_help_msg));
                        builder.setNegativeButton(getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Utils.sendCsEmail(getActivity(), mPref, false);
                                    }
                                });

                        builder.setPositiveButton(getString(R.string.cs_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Utils.sendCsEmail(getActivity(), mPref, true);
                            }
                        });
                        builder.show();
                        return false;
                    }
                    case 400: {
                        // Restart: removing the stage key makes initTutorial fall back to HELLO_1,
                        // and removing the baseline makes WALK_1 store a new one from the current
                        // step count.
                        if (isTutorialFinished) {
                            SharedPreferences.Editor editor = mPref.edit();
                            editor.remove("LOCKSCREEN_TUTORIAL_STAGE_WALK_START_STEPS");
                            editor.remove("LOCKSCREEN_TUTORIAL_STAGE");
                            editor.commit();
                        } else {
                            //강제로 튜토리얼 종료
                            mPref.edit()
                                    .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                            "LOCKSCREEN_TUTORIAL_STAGE_FINISHED")
                                    .commit();
                            // Ending the tutorial stores FINISHED, and step-down stops a pending
                            // WALK_1 timer from writing WALK_2 when it runs out.
                            mIsTutorialStepDown = true;
                        }
                        // Re-renders the screen for the stage just stored.
                        initTutorial(false);
                        return false;
                    }
                    case 500: {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        startActivity(intent);
                        return false;
                    }
                    default:
                        return false;
                }
            }
        });

        // initTutorial runs before initBannerAd because it sets isTutorialFinished from the saved
        // stage, and initBannerAd returns early while that flag is false.
        refreshDateTime();
        initCoachImage();
        initBackgroundImage();

        initTutorial(false);
        initBannerAd();

        //클릭 리스너
        iv_coach_photo.setOnClickListener(this);
        // Every listener is this fragment; onClick tells the views apart by id.
        rl_navi_handle.setOnClickListener(this);
        iv_more_menu.setOnClickListener(this);
        view.findViewById(R.id.iv_cash_more).setOnClickListener(this);

        return view;
    }

    /**
     * Runs from onCreate before any view exists, so it touches only preferences, the date and the
     * action receiver.
     */
    private void setBaseData() {
        mTodayDateTime = new DateTime();
        mPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The news setting defaults to on when the preference has never been saved.
        IS_NEWS_SHOW_ENABLED = mPref.getBoolean("SETTINGS_LOCKSCREEN_NEWS", true);

        // Only a stored "m" yields "M"; any other stored value, such as "f", yields "W", and a
        // missing value defaults to "M".
        mGander = mPref.getString("GENDER", null);
        if (mGander != null) {
            if ("m".equals(mGander)) {
                mGander = "M";
            } else {
                mGander = "W";
            }
        } else {
            mGander = "M";
        }

        // Maps each action to a view update: wallpaper reload, news display, opening a URL, a
        // weather overlay, or the screen-on refresh. After the action chain, every broadcast
        // received also retries the phone number upload until the app-wide flag is set.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Utils.LOG("######## 액션" + action);
                if (action != null && action.equals("com.dalritix.dalritix.action.LOCKSCREEN_WALLPAPER_CHANGE")) {
                    initBackgroundImage();
                } else if (action != null && action.equals("com.dalritix.dalritix.action.LOCKSCREEN_NEWS_SHOW")) {
                    // The extra is cast to News; showNews ignores a null value and keeps the
                    // earlier news.
                    showNews((News) (intent.getSerializableExtra("news")));
                } else if (action != null && action.equals("com.dalritix.dalritix.action.LOCKSCREEN_NEWS_HIDE")) {
                    // nothing to do
                } else if (action != null && action.equals("com.dalritix.dalritix.action.LOCKSCREEN_URL_OPEN")) {
                    showWebContent(intent.getStringExtra("url"));
                } else if (action != null && action.equals("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_RAIN")) {
                    // Rain and snow show the overlay image over the wallpaper; clear hides it and
                    // resets it to a transparent drawable.
                    iv_weather_filter.setVisibility(View.VISIBLE);
                    iv_weather_filter.setImageResource(R.drawable.bg_raindrops);
                } else if (action != null && action.equals("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_SNOW")) {
                    iv_weather_filter.setVisibility(View.VISIBLE);
                    iv_weather_filter.setImageResource(R.drawable.bg_snow);
                } else if (action != null && action.equals("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_CLEAR")) {
                    iv_weather_filter.setVisibility(View.GONE);
                    iv_weather_filter.setImageResource(R.drawable.transparent);
                } else if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
                    // On screen-on the clock is refreshed first, so the free cash check compares
                    // against today's date, and then the update check runs.
                    refreshDateTime();
                    showFreeCashMsg();
                    checkUpdate();
                }
                // Static app-wide flag, set by uploadPhoneNumber once a response arrives or once
                // no number can be read.
                if (!DalriTixApp.UPLOAD_MY_PHONE_NUMBER) {
                    uploadPhoneNumber();
                }
            }
        };

        // These seven actions are the ones the receiver is registered for; the news-hide branch
        // above is never reached through this filter.
        IntentFilter actionIntentFilter = new IntentFilter();
        actionIntentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_WALLPAPER_CHANGE");
        actionIntentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_NEWS_SHOW");
        actionIntentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_URL_OPEN");
        actionIntentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_RAIN");
        actionIntentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_SNOW");
        actionIntentFilter.addAction("com.dalritix.dalritix.action.LOCKSCREEN_WEATHER_CLEAR");
        actionIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Only this app (and the system, for screen-on) holds the signature permission, so no
        // other app can make the lock screen open a URL or show a news object.
        getContext().registerReceiver(actionReceiver, actionIntentFilter, "com.dalritix.dalritix.permission.LOCKSCREEN", null);
    }

    /**
     * Picks the wallpaper source from the saved path and loads it with Picasso, resized to the
     * display size and center-cropped.
     */
    public void initBackgroundImage() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // An empty or missing path falls through to the else branch below and loads bundled
        // wallpaper index 0.
        String path = mPref.getString("LOCKSCREEN_BACKGROUND_PATH", null);
        if (!TextUtils.isEmpty(path)) {
            // A value such as "re_3" names bundled wallpaper index 3; any other non-empty value is
            // treated as an image key resolved through ImageUrlCache.
            if (path.matches("re_\\d+")) {
                // The regex allows only digits after the prefix, so stripping "re_" leaves a
                // numeric string.
                int resourceId = Integer.valueOf(path.replace("re_", ""));
                Picasso.with(getContext())
                        .load(Utils.getBackgroundImage(resourceId))
                        .resize(width, height)
                        .centerCrop()
                        .into(iv_background);
            } else {
                // Remote images show a fixed bundled wallpaper while loading and if loading fails.
                Picasso.with(getContext())
                        .load(ImageUrlCache.getInstance().getImageUrl(path))
                        .resize(width, height).centerCrop()
                        .error(R.drawable.wallpaper_01)
                        .placeholder(R.drawable.wallpaper_01)
                        .into(iv_background);
            }
        } else {
            Picasso.with(getContext())
                    .load(Utils.getBackgroundImage(0))
                    .resize(width, height)
                    .centerCrop()
                    .into(iv_background);
        }
    }

    /**
     * Shows the coach avatar as a 72 dp circle: a saved profile path is resolved through
     * ImageUrlCache, otherwise the bundled drawable for the gender is used, and the gender also
     * picks the placeholder.
     */
    public void initCoachImage() {
        String url = mPref.getString("LOCKSCREEN_COACH_PROFILE_PATH", null);
        // Same pixel size used by uploadCoachProfile, so the saved and freshly uploaded avatar
        // render alike.
        int size = Utils.dpToPx(72);
        if (url != null) {
            if (mGander.equals("M")) {
                Picasso.with(getContext())
                        .load(ImageUrlCache.getInstance().getImageUrl(url))
                        .resize(size, size).centerCrop()
                        .placeholder(R.drawable.img_coach_man)
                        .transform(new CircleTransformation())
                        .into(iv_coach_photo);
            } else {
                Picasso.with(getContext())
                        .load(ImageUrlCache.getInstance().getImageUrl(url))
                        .resize(size, size).centerCrop()
                        .placeholder(R.drawable.img_coach_woman)
                        .transform(new CircleTransformation())
                        .into(iv_coach_photo);
            }
        } else {
            if (mGander.equals("M")) {
                Picasso.with(getContext())
                        .load(R.drawable.img_coach_man)
                        .resize(size, size).centerCrop()
                        .placeholder(R.drawable.img_coach_man)
                        .transform(new CircleTransformation())
                        .into(iv_coach_photo);
            } else {
                Picasso.with(getContext())
                        .load(R.drawable.img_coach_woman)
                        .resize(size, size).centerCrop()
                        .placeholder(R.drawable.img_coach_woman)
                        .transform(new CircleTransformation())
                        .into(iv_coach_photo);
            }
        }
    }

    /**
     * Shows the free cash message at most once per day: the first screen-on of a day stores today
     * as "MMdd", and later screen-ons that day find it equal and hide the view. Example: stored
     * "0314", today "0315", so the message shows and "0315" is saved.
     */
    private void showFreeCashMsg() {
        // Uses mTodayDateTime, which the screen-on handler refreshes just before calling this
        // method.
        String today = mTodayDateTime.toString("MMdd");
        String date = mPref.getString("LOCKSCREEN_FREE_CASH_DATE", null);
        boolean isShow = false;
        if (TextUtils.isEmpty(date)) isShow = true;
        else if (!date.equals(today)) isShow = true;

        if (isShow) {
            // When the stored amount is 0 the view is made visible with whatever text it already
            // holds.
            int tnk = mPref.getInt("LOCKSCREEN_FREE_TNK", 0);
            tv_free_cash_msg.setVisibility(View.VISIBLE);
            mPref.edit().putString("LOCKSCREEN_FREE_CASH_DATE", today).apply();
            if (tnk != 0) {
                String free_cash_msg = String
                        .format(getActivity().getString(R.string.lockscreen_free_cash), Utils.numberFormat(tnk));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(free_cash_msg);
                // The bold span runs from character 12 to the end of the formatted text, so the
                // formatted string must be at least 12 characters long or setSpan throws.
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 12, free_cash_msg.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_free_cash_msg.setText(spannableStringBuilder);
            }
        } else {
            tv_free_cash_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the tutorial stage read from preferences, defaulting to HELLO_1. Stages run HELLO_1,
     * HELLO_2, WALK_1, WALK_2, WALK_3, WALK_4, GOODBYE, FIGHTING, FINISHED; each tap stores the
     * next stage and calls this method again, so the stored string alone decides what is shown.
     * Any exception is printed and leaves the screen as it was.
     */
    public void initTutorial(boolean isPayActionEvent) {
        try {
            String stage = mPref.getString("LOCKSCREEN_TUTORIAL_STAGE",
                    "LOCKSCREEN_TUTORIAL_STAGE_HELLO_1");
            // Finished: hides every tutorial view, restores the slide area and drawer handle,
            // requests the ad, re-shows saved news and puts the normal menu back.
            if (stage.equals("LOCKSCREEN_TUTORIAL_STAGE_FINISHED")) {
                isTutorialFinished = true;
                rl_tutorial.setVisibility(View.GONE);
                li_tutorial_touch_me.setVisibility(View.GONE);
                iv_tutorial_img.setVisibility(View.GONE);
                iv_tutorial_coach.setVisibility(View.GONE);
                tv_tutorial_msg.setVisibility(View.GONE);
                li_slide_layout.setVisibility(View.VISIBLE);
                rl_navi_handle.setVisibility(View.VISIBLE);
                initBannerAd();
                showNews(null);
                mMoreMenu.getMenu().clear();
                getActivity().getMenuInflater().inflate(R.menu.lockscreen, mMoreMenu.getMenu());
                return;
            }

            // 튜토리얼 진행 중 화면
            isTutorialFinished = false;
            // Shared overlay for every unfinished stage; the switch below adds only what is
            // specific to each stage.
            rl_tutorial.setVisibility(View.VISIBLE);
            iv_tutorial_coach.setVisibility(View.VISIBLE);
            tv_tutorial_msg.setVisibility(View.VISIBLE);
            li_slide_layout.setVisibility(View.INVISIBLE);
            rl_navi_handle.setVisibility(View.INVISIBLE);
            li_coach_layout.setVisibility(View.INVISIBLE);
            ad_admob.setVisibility(View.INVISIBLE);
            // While any stage is active, the popup shows the tutorial-mode menu.
            mMoreMenu.getMenu().clear();
            getActivity().getMenuInflater().inflate(R.menu.lockscreen_tutorial_mode, mMoreMenu.getMenu());

            // An unknown stage value matches no case and leaves only the shared overlay on screen.
            switch (stage) {
                // Logs tutorial_begin each time this stage is rendered, and the nickname replaces
                // "%s" with a plain string replace rather than formatting.
                case "LOCKSCREEN_TUTORIAL_STAGE_HELLO_1": { //튜토리얼 시작
                    FirebaseAnalytics.getInstance(getContext()).logEvent("tutorial_begin", new Bundle());
                    rl_tutorial.setVisibility(View.VISIBLE);
                    li_tutorial_touch_me.setVisibility(View.VISIBLE);
                    iv_tutorial_coach.setVisibility(View.VISIBLE);
                    tv_tutorial_msg.setVisibility(View.VISIBLE);
                    String nickname = mPref.getString("NICKNAME", getString(R.string.user));
                    tv_tutorial_msg.setText(getString(R.string.lockscreen_tutorial_hello1).replace("%s", nickname));
                    tv_tutorial_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // => LOCKSCREEN_TUTORIAL_STAGE_HELLO_2
                            li_tutorial_touch_me.setVisibility(View.GONE);
                            // Each tap handler stores the next stage before calling initTutorial,
                            // because the re-entry reads the stage from preferences.
                            mPref.edit()
                                    .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                            "LOCKSCREEN_TUTORIAL_STAGE_HELLO_2")
                                    .commit();
                            initTutorial(false);
                        }
                    });
                    break;
                }
                // The tap fades out the intro image before storing WALK_1.
                case "LOCKSCREEN_TUTORIAL_STAGE_HELLO_2": { // => LOCKSCREEN_TUTORIAL_STAGE_WALK_1
                    iv_tutorial_img.setVisibility(View.VISIBLE);
                    iv_tutorial_img.setImageResource(R.drawable.im_tutorial_dalritix);
                    tv_tutorial_msg.setText(getString(R.string.lockscreen_tutorial_hello2));
                    tv_tutorial_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (iv_tutorial_img.getVisibility() == View.VISIBLE) {
                                iv_tutorial_img.startAnimation(
                                        AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
                                iv_tutorial_img.setVisibility(View.GONE);
                            }
                            mPref.edit()
                                    .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                            "LOCKSCREEN_TUTORIAL_STAGE_WALK_1")
                                    .commit();
                            initTutorial(false);
                        }
                    });
                    break;
                }
                // Advances to WALK_2 on whichever comes first: the 10-second timer or more than 9
                // new steps. Every step update re-enters this case, so a new timer object is built
                // each time but started only while none is running.
                case "LOCKSCREEN_TUTORIAL_STAGE_WALK_1": {
                    // 10초가 지나거나 걸음수가 9보다 많이 늘면 다음 스탭
                    CountDownTimer timer = new CountDownTimer(10000L, 1000L) {
                        public void onTick(long millisUntilFinished) {
                        }

                        // Cool-down is set so a later step check cannot advance the stage a second
                        // time; when step-down is already set, the steps moved the stage and the
                        // timer stores nothing.
                        public void onFinish() {
                            mIsTutorialTimerStarted = false;
                            mIsTutorialCoolDown = true; //10초 경과 => 앞선 스탭 적용 하지 않도록.
                            if (!mIsTutorialStepDown) {
                                mPref.edit()
                                        .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                                "LOCKSCREEN_TUTORIAL_STAGE_WALK_2")
                                        .commit();
                                initTutorial(false);
                            }
                        }
                    };

                    // The flag is cleared by onFinish, by WALK_2, and by onResume once the
                    // tutorial has finished.
                    if (!mIsTutorialTimerStarted) {
                        mIsTutorialTimerStarted = true;
                        timer.start();
                    }

                    // -1 marks a missing baseline; the first entry stores the current step count
                    // as the baseline. Example: baseline 120 and onStepChanged(131) gives 11,
                    // which is more than 9, so the stage moves on; a count of 129 gives 9 and it
                    // stays.
                    int start_steps = mPref.getInt("LOCKSCREEN_TUTORIAL_STAGE_WALK_START_STEPS",
                            -1);
                    if (start_steps < 0) {
                        mPref.edit().putInt("LOCKSCREEN_TUTORIAL_STAGE_WALK_START_STEPS",
                                mPref.getInt("steps", 0)).apply();
                        start_steps = mPref.getInt("steps", 0);
                    }
                    if (steps - start_steps > 9) {
                        mIsTutorialStepDown = true;
                        // Step-down is set even when cool-down blocks the change, which keeps the
                        // timer from storing WALK_2 again.
                        if (!mIsTutorialCoolDown) {
                            mPref.edit()
                                    .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                            "LOCKSCREEN_TUTORIAL_STAGE_WALK_2")
                                    .commit();
                            initTutorial(false);
                        }
                    }
                    tv_tutorial_msg.setText(getString(R.string.lockscreen_tutorial_walk1));
                    break;
                }
                // Clears the dim background and asks the coin box to show; a tap on the message,
                // or a coin box click that reaches here with isPayActionEvent true, hides it and
                // moves to WALK_3.
                case "LOCKSCREEN_TUTORIAL_STAGE_WALK_2": {
                    mIsTutorialTimerStarted = false;
                    rl_tutorial.setBackground(null);
                    tv_tutorial_msg.setText(getString(R.string.lockscreen_tutorial_walk2));
                    // Each re-render of this stage, such as on a step update, sends the show
                    // broadcast again.
                    getContext().sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_COINBOX_SHOW"));
                    tv_tutorial_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_COINBOX_HIDE"));
                            mPref.edit()
                                    .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                            "LOCKSCREEN_TUTORIAL_STAGE_WALK_3")
                                    .commit();
                            initTutorial(false);
                        }
                    });
                    // onCoinBoxClicked passes true, so clicking the coin box during this stage
                    // advances the tutorial just as tapping the message does.
                    if (isPayActionEvent) {
                        getContext().sendBroadcast(new Intent("com.dalritix.dalritix.action.LOCKSCREEN_COINBOX_HIDE"));
                        mPref.edit()
                                .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                        "LOCKSCREEN_TUTORIAL_STAGE_WALK_3")
                                .commit();
                        initTutorial(false);
                    }
                    break;
                }
                case "LOCKSCREEN_TUTORIAL_STAGE_WALK_3": {
                    // Puts back the background color that WALK_2 cleared, then shows the brand
                    // image.
                    rl_tutorial.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_50));
                    iv_tutorial_img.setVisibility(View.VISIBLE);
                    iv_tutorial_img.setImageResource(R.drawable.im_tutorial_brand);
                    tv_tutorial_msg.setText(getString(R.string.lockscreen_tutorial_walk3));
                    tv_tutorial_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPref.edit()
                                    .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                            "LOCKSCREEN_TUTORIAL_STAGE_WALK_4")
                                    .commit();
                            initTutorial(false);
                        }
                    });
                    break;
                }
                case "LOCKSCREEN_TUTORIAL_STAGE_WALK_4": {
                    // Fades out the WALK_3 image only if it is still visible, so entering this
                    // stage twice does not animate a hidden view.
                    if (iv_tutorial_img.getVisibility() == View.VISIBLE) {
                        iv_tutorial_img.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
                        iv_tutorial_img.setVisibility(View.GONE);
                    }
                    tv_tutorial_msg.setText(getString(R.string.lockscreen_tutorial_walk4));
                    tv_tutorial_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPref.edit()
                                    .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                            "LOCKSCREEN_TUTORIAL_STAGE_GOODBYE")
                                    .commit();
                            initTutorial(false);
                        }
                    });
                    break;
                }
                case "LOCKSCREEN_TUTORIAL_STAGE_GOODBYE": {
                    tv_tutorial_msg.setText(getString(R.string.lockscreen_tutorial_goodbye));
                    tv_tutorial_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPref.edit()
                                    .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                            "LOCKSCREEN_TUTORIAL_STAGE_FIGHTING")
                                    .commit();
                            initTutorial(false);
                        }
                    });
                    break;
                }
                case "LOCKSCREEN_TUTORIAL_STAGE_FIGHTING": {
                    String nickname = mPref.getString("NICKNAME", getString(R.string.user));
                    tv_tutorial_msg
                            .setText(getString(R.string.lockscreen_tutorial_fighting)
                                    .replace("%s", nickname));
                    // After 2000 ms on the handler of the calling thread, the tutorial completes:
                    // FINISHED is stored, the WALK_1 flags are cleared, the same finished layout
                    // as the early return is applied, and the coin box is told the tutorial ended.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // tutorial_complete is logged only here, once the delay has
                                    // run.
                                    FirebaseAnalytics.getInstance(getContext())
                                            .logEvent("tutorial_complete", new Bundle());
                                    mPref.edit()
                                            .putString("LOCKSCREEN_TUTORIAL_STAGE",
                                                    "LOCKSCREEN_TUTORIAL_STAGE_FINISHED")
                                            .commit();
                                    // Cleared so a restarted tutorial's WALK_1 judges steps and
                                    // the timer from a clean state.
                                    mIsTutorialCoolDown = false;
                                    mIsTutorialStepDown = false;

                                    isTutorialFinished = true;
                                    rl_tutorial.setVisibility(View.GONE);
                                    li_tutorial_touch_me.setVisibility(View.GONE);
                                    iv_tutorial_img.setVisibility(View.GONE);
                                    iv_tutorial_coach.setVisibility(View.GONE);
                                    tv_tutorial_msg.setVisibility(View.GONE);
                                    li_slide_layout.setVisibility(View.VISIBLE);
                                    rl_navi_handle.setVisibility(View.VISIBLE);
                                    initBannerAd();
                                    showNews(null);
                                    mMoreMenu.getMenu().clear();
                                    getActivity().getMenuInflater().inflate(R.menu.lockscreen, mMoreMenu.getMenu());
                                    getContext().sendBroadcast(
                                            new Intent("com.dalritix.dalritix.action.LOCKSCREEN_TUTORIAL_FINISH_COINBOX"));
                                }
                            });
                        }
                    }, 2000);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //뉴스 안내 보이기
    private void showNews(News news) {
        // A null argument keeps the previously stored news, which is how the tutorial and update
        // paths re-show it.
        if (news != null) {
            mNews = news;
        }

        // 튜토리얼 마무리 되고, 설정에서 뉴스 설정이 켜져있는 경우만
        if (mNews != null && IS_NEWS_SHOW_ENABLED && isTutorialFinished && !LockScreenCenterFragment.isCoinBoxShow) {
            // Displays only when news exists, the setting is on, the tutorial is done and the coin
            // box is hidden; it stops the touch hint animation that the update messages start and
            // replaces their text and click action.
            hideTouchMsgFeedBack();
            li_coach_layout.setVisibility(View.VISIBLE);
            tv_coach_msg.setText(mNews.title);
            // The listener reads mNews when tapped, so it opens the URL of whatever news is stored
            // at that moment.
            tv_coach_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebContent(mNews.url);
                }
            });
        }
    }

    /**
     * Used by the center fragment, the URL broadcast and news taps; opens the shared web view
     * activity with the URL as the "url" extra.
     */
    @Override
    public void showWebContent(String url) {
        startActivity(new Intent(getContext(), DalriTixCommonWebviewActivity.class).putExtra("url", url));
        // The transition is applied only while the fragment is attached to an activity.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        }
    }

    /**
     * Despite the name, the argument only toggles the coach bubble: it is hidden while the coin
     * box shows and shown again afterwards, but only once the tutorial has finished.
     */
    @Override
    public void showCoinBox(boolean hide) {
        if (hide) {
            li_coach_layout.setVisibility(View.INVISIBLE);
        } else {
            if (isTutorialFinished) {
                li_coach_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the day's step total, then on a response without an "error" key writes a report row,
     * zeroes the stored counters and the service's static counters, and stores today as the unlock
     * date. A null or error response resets nothing, and exceptions are printed.
     */
    private void uploadSteps(final int steps) {
        // Counts below 0 or above 400000 are dropped without a request.
        if (steps < 0 || steps > 400000) {
            return;
        }
        JsonObjectRequest jsonObjectRequest = RestClient.updateSteps(steps, true, new ResponseHandler() {
            @Override
            public void handleResponse(org.json.JSONObject response) {
                try {
                    if (response != null && !response.has("error")) {
                        // The row uses the fragment's last reported step count plus both harvest
                        // counters, each -1 when never stored.
                        HarvestedReportDBHelper helper = new HarvestedReportDBHelper(getActivity(), null);
                        helper.insertStep(LockScreenMainFragment.this.steps,
                                mPref.getInt("LOCKSCREEN_HARVESTED_STEPS", -1),
                                mPref.getInt("CURRENT_WATCH_HARVEST_STEPS", -1), "#mf-us");
                        SharedPreferences.Editor editor = mPref.edit();
                        editor.putInt("LOCKSCREEN_HARVESTED_STEPS", 0);
                        editor.putInt("CURRENT_WATCH_HARVEST_STEPS", 0);
                        editor.putInt("steps", 0);
                        editor.putBoolean("GAME_NOTCIE_TODAY_CHECK", false);
                        editor.putInt("CASHBAND_TOTAL_STEPS", 0);
                        editor.putString("LOCKSCREEN_UNLOCK_DATE",
                                new DateTime().toString("yyyyMMdd"));
                        editor.commit();
                        // The service's static counters are zeroed and its timestamp set to now,
                        // matching the preference reset above.
                        LockScreenService.stepDiff = 0;
                        LockScreenService.lastMillis = System.currentTimeMillis();
                        LockScreenService.steps = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) (getActivity().getApplication())).requestQueue().add(jsonObjectRequest);
    }

    /**
     * Each step update re-runs initTutorial for the stored stage, which is how WALK_1 sees the new
     * count against its baseline.
     */
    @Override
    public void onStepChanged(int steps) {
        this.steps = steps;
        initTutorial(false);
    }

    /**
     * Passing true lets stage WALK_2 treat the click as its advance action; after the tutorial,
     * coin box clicks do nothing here.
     */
    @Override
    public void onCoinBoxClicked() {
        if (!isTutorialFinished) { //튜토리얼 중
            initTutorial(true);
        }
    }

    /**
     * Replaces mTodayDateTime, which the midnight check and the free cash date both read.
     */
    private void refreshDateTime() {
        mTodayDateTime = new DateTime();
        // "h:mm" is a 12-hour clock without an AM/PM marker, so 14:05 shows as "2:05".
        tv_lockscreen_time.setText(mTodayDateTime.toString("h:mm"));

        String myLanguage = Locale.getDefault().getLanguage();
        // For Korean the short format's "@" and "#" markers are replaced with the month and day
        // strings and the weekday name is appended; every other language uses the semi-long format
        // as is.
        if (myLanguage.equals("ko")) {
            tv_lockscreen_date.setText(mTodayDateTime.toString(Utils.getShortDateTimeFormatter())
                    .replace("@", getString(R.string.month))
                    .replace("#", getString(R.string.day)) +
                    " " + mTodayDateTime.dayOfWeek().getAsText(Locale.getDefault()));
        } else {
            tv_lockscreen_date.setText(mTodayDateTime.toString(Utils.getSemiLongDateTimeFormatter()));
        }
    }

    /**
     * Click dispatch by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cash_more: {
                tv_free_cash_msg.setVisibility(View.GONE);
                FirebaseAnalytics.getInstance(getContext()).logEvent("offerwall_lockscreen", new Bundle());
                Intent intent = new Intent(getActivity(), FreeCashAdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.iv_more_menu: {
                mMoreMenu.show();
                break;
            }
            case R.id.iv_coach_photo: {
                KeyguardManager keyguardManager = (KeyguardManager) getActivity()
                        .getSystemService(Context.KEYGUARD_SERVICE);
                // As in the menu: a toast when the keyguard is up, then the gallery opens
                // regardless.
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    Toast.makeText(getActivity(), getString(R.string.lockscreen_dismiss), Toast.LENGTH_LONG).show();
                }
                pickFromGallery();
                break;
            }
            case R.id.rl_navi_handle: {
                // The host activity must match the API level: LockScreenActivity19 on KitKat and
                // below, LockScreenActivity above, otherwise the cast throws.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    ((LockScreenActivity19) getContext()).openDrawer();
                } else {
                    ((LockScreenActivity) getContext()).openDrawer();
                }
                break;
            }
        }
    }

    /**
     * Opens any app that returns an openable image; since the fragment starts it, the result comes
     * back to this fragment's onActivityResult under REQUEST_PICK.
     */
    private void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Takes the uploaded image key, prepares a circular 72 dp Picasso request against the user
     * bucket prefix, and sends a user update carrying that key. Only after the server returns a
     * result is the avatar loaded and the key saved as the coach profile path.
     */
    private void uploadCoachProfile(final String path) {
        int size = Utils.dpToPx(72);
        // The request is built before the network call but only loaded into the view in the
        // response handler.
        final RequestCreator picasso = Picasso.with(getContext())
                .load(AppConstants.AWS_S3_SECURITY_USER_BUCKET + path)
                .resize(size, size)
                .transform(new CircleTransformation())
                .centerCrop();

        User user = new User();
        user.coachImageUrl = path;
        JsonObjectRequest jsonObjectRequest = RestClient.setUser(user, new ResponseHandler() {
            @Override
            public void handleResponse(org.json.JSONObject response) {
                try {
                    // getJSONObject throws JSONException when "result" is missing, which lands in
                    // the catch below with the same network error toast.
                    if (response == null || response.getJSONObject("result") == null) {
                        Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    } else {
                        if (mGander.equals("M")) {
                            picasso.placeholder(R.drawable.img_coach_man).into(iv_coach_photo);
                        } else {
                            picasso.placeholder(R.drawable.img_coach_woman).into(iv_coach_photo);
                        }
                        // Saving the key lets initCoachImage show this avatar on later launches.
                        mPref.edit().putString("LOCKSCREEN_COACH_PROFILE_PATH", path).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((DalriTixApp) (getActivity().getApplication())).requestQueue().add(jsonObjectRequest);
    }

    /**
     * Runs the photo flow: a picked image opens a square crop into a cache file, and a finished
     * crop is uploaded and then set as the coach profile. Any result other than RESULT_OK,
     * including a cancelled pick or crop, shows the image selection error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK: {
                    // The source URI of the picked image comes from the result intent's data.
                    Uri sourceUri = intent.getData();
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    options.setToolbarTitle(getString(R.string.crop));

                    // The output file name carries the current time in milliseconds, so each crop
                    // writes a new cache file; the crop is fixed at 1:1 with at most 320 by 320
                    // pixels and is started with this fragment so its result returns here.
                    UCrop.of(sourceUri, Uri.fromFile(
                            new File(getContext().getCacheDir(), "coach" + System.currentTimeMillis() + ".jpg")))
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(320, 320)
                            .withOptions(options)
                            .start(getActivity(), this);
                    break;
                }
                case UCrop.REQUEST_CROP: {
                    // Uploads the cropped file under the "coach" type; the progress bar shows from
                    // start until the upload finishes.
                    new ImageUploader("coach", UCrop.getOutput(intent).getPath())
                            .setOnUploadListener(new ImageUploader.OnUploadListener() {
                                @Override
                                public void onUploadStart() {
                                    fab_update_progressbar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFinish(int statusCode, ArrayList<String> paths) {
                                    fab_update_progressbar.setVisibility(View.GONE);
                                    // Only a 200 status with at least one returned path continues,
                                    // using the first path as the profile key.
                                    if (statusCode == 200 && paths.size() != 0) {
                                        uploadCoachProfile(paths.get(0));
                                    }
                                }
                            }).request();
                    break;
                }
                case UCrop.RESULT_ERROR: {
                    Toast.makeText(getContext(), UCrop.getError(intent).toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.image_select_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the phone number and sends it with its country code as a user update, so an empty or
     * error response still sets the flag. When no number can be read the flag is set at once,
     * stopping the retries from the action receiver.
     */
    private void uploadPhoneNumber() {
        Phone phone = Utils.getPhoneNumber(getActivity());
        User user = new User();
        if (phone != null) {
            user.phone = phone.number;
            user.countryCode = phone.countryCode;
            JsonObjectRequest jsonObjectRequest = RestClient.setUser(user, new ResponseHandler() {
                @Override
                public void handleResponse(org.json.JSONObject response) {
                    // Both preference flags and the app-wide flag are set on any response.
                    mPref.edit().putBoolean("SAVE_PLAYER_ID", true).apply();
                    mPref.edit().putBoolean("SAVE_PHONE_NUMBER", true).apply();
                    DalriTixApp.UPLOAD_MY_PHONE_NUMBER = true;
                }
            });
            ((DalriTixApp) (getActivity().getApplication())).requestQueue().add(jsonObjectRequest);
        } else {
            DalriTixApp.UPLOAD_MY_PHONE_NUMBER = true;
        }
    }

    /**
     * Called on return from pause. If an ad was requested but is not on screen, the first such
     * return only counts it and the second reloads it. Example: count 0, ad hidden, so count
     * becomes 1; next return, still hidden, so the ad is reloaded and the count reset to 0. A
     * visible ad or no request also resets the count.
     */
    private void showAdCheck() {
        if (isShowAD) {
            if (!ad_admob.isShown()) {
                if (adShowFalseCount < 1) {
                    adShowFalseCount++;
                    Utils.LOG("#### 광고 미노출 체크 " + adShowFalseCount);
                } else {
                    Utils.LOG("#### 광고 재요청");
                    adShowFalseCount = 0;
                    // The listener set here replaces the one from initBannerAd; it shows or hides
                    // the view the same way and also logs.
                    ad_admob.loadAd(adRequest);
                    ad_admob.setAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            Utils.LOG("##### 실패 => " + i);
                            ad_admob.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Utils.LOG("##### 성공");
                            ad_admob.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                Utils.LOG("#### 광고 정상 노출중");
                adShowFalseCount = 0;
            }
        } else {
            adShowFalseCount = 0;
        }
    }

    /**
     * Does nothing during the tutorial; otherwise it marks the ad as requested, builds and keeps a
     * new request, and shows the view only when a load succeeds.
     */
    private void initBannerAd() {
        if (!isTutorialFinished) {
            return;
        }
        isShowAD = true;
        adRequest = new AdRequest.Builder().build();
        ad_admob.loadAd(adRequest);
        ad_admob.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                ad_admob.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ad_admob.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on each screen-on. Without a known update and with the tutorial finished, it asks the
     * server for the recent version and puts the update message on the coach bubble. Later
     * screen-ons repeat a forced message every time, while an optional one alternates with the
     * news. Tapping a message clears the update state and opens the store listing.
     */
    private void checkUpdate() {
        if (mIsUpdateRequire) {
            // A forced update shows its message on every screen-on until tapped.
            if (mIsUpdateForce) {
                iv_coach_photo.setVisibility(View.VISIBLE);
                tv_coach_msg.setVisibility(View.VISIBLE);
                showTouchMsgFeedBack();
                tv_coach_msg.setText(getString(R.string.lockscreen_force_update_msg));
                tv_coach_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsUpdateRequire = false;
                        mIsUpdateForce = false;
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToMarket);
                        hideTouchMsgFeedBack();
                    }
                });
            } else {
                // Optional update: screen-on 1 fetches and shows the message, 2 shows the news, 3
                // shows the message again, 4 the news, and so on.
                if (mIsShowUpdateMsg) {
                    mIsShowUpdateMsg = false;
                    showNews(mNews);
                } else {
                    iv_coach_photo.setVisibility(View.VISIBLE);
                    tv_coach_msg.setVisibility(View.VISIBLE);
                    showTouchMsgFeedBack();
                    tv_coach_msg.setText(getString(R.string.lockscreen_require_update_msg));
                    tv_coach_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIsUpdateRequire = false;
                            mIsUpdateForce = false;
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goToMarket);
                            hideTouchMsgFeedBack();
                        }
                    });
                    // Sets the flags so the next screen-on shows the news instead of this message.
                    mIsUpdateRequire = true;
                    mIsShowUpdateMsg = true;
                }
            }
        } else {
            // No version request is made while the tutorial is running.
            if (isTutorialFinished) {
                JsonObjectRequest jsonObjectRequest = RestClient.getRecentVersion(new ResponseHandler() {
                    @Override
                    public void handleResponse(org.json.JSONObject response) {
                        // The response comes back asynchronously, so it is dropped when the
                        // fragment is no longer attached.
                        if (getActivity() == null) return;
                        // Any result other than no-update shows the optional message text; only a
                        // forced result switches to the forced text and sets mIsUpdateForce.
                        Enum result = Utils.appVersionChecker(getActivity(), response);
                        if (result != Utils.Version.VERSION_NONE_UPDATE) {
                            String errorMessage = getActivity().getResources()
                                    .getString(R.string.lockscreen_require_update_msg);
                            if (result == Utils.Version.VERSION_FORCE_UPDATE) {
                                errorMessage = getActivity().getResources()
                                        .getString(R.string.lockscreen_force_update_msg);
                                mIsUpdateForce = true;
                            }
                            showTouchMsgFeedBack();
                            mIsUpdateRequire = true;
                            mIsShowUpdateMsg = true;
                            iv_coach_photo.setVisibility(View.VISIBLE);
                            tv_coach_msg.setVisibility(View.VISIBLE);
                            tv_coach_msg.setText(errorMessage);
                            tv_coach_msg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mIsUpdateRequire = false;
                                    mIsUpdateForce = false;
                                    // FLAG_ACTIVITY_NEW_TASK starts the store listing for the
                                    // app's package in its own task.
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.dalritix.dalritix"));
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(goToMarket);
                                    hideTouchMsgFeedBack();
                                }
                            });
                        }
                    }
                });
                ((DalriTixApp) (getActivity().getApplication())).requestQueue().add(jsonObjectRequest);
            }
        }
    }

    /**
     * Null-checked because the ad view exists only once onCreateView has run.
     */
    public void showAdBanner() {
        if (ad_admob != null) {
            ad_admob.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the banner's layout space, unlike the GONE used after a failed load.
     */
    public void hideAdBanner() {
        if (ad_admob != null) {
            ad_admob.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The hint view's background must be an AnimationDrawable for the cast, and the animation is
     * started and stopped together with the view's visibility.
     */
    private void showTouchMsgFeedBack() {
        if (iv_touch_feedback != null) {
            iv_touch_feedback.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_touch_feedback.getBackground();
            animationDrawable.start();
        }
    }

    private void hideTouchMsgFeedBack() {
        if (iv_touch_feedback != null) {
            iv_touch_feedback.setVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_touch_feedback.getBackground();
            animationDrawable.stop();
        }
    }
}
