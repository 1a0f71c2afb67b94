/*
 * Drives the smartwatch home screen: it connects to the band over Bluetooth, shows its status,
 * battery, steps, sleep and heart rate, and routes taps to the detail screens. onCreate prepares
 * preferences, the database helper and views and starts the promotion banner request. onResume
 * then runs connectBluetooth when the permission flag is cleared and the user has not declined
 * enabling Bluetooth. A successful connection stores the CashBandManager, which every later band
 * call uses, and then refreshes the screen, seeds band settings and uploads earlier days' heart
 * and sleep data. Flags shared across callbacks control whether the connect time is written and
 * whether a refresh toast appears.
 */
package com.dalritix.dalritix.cashband;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.BaseActivity;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.cashband.adapter.PromotionListAdapter;
import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandAlarmUtil;
import com.dalritix.dalritix.cashband.util.CashBandAuthUtil;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.cashband.util.PackageInfoManager;
import com.dalritix.dalritix.cashband.util.SleepDataManager;
import com.dalritix.dalritix.model.BandHeart;
import com.dalritix.dalritix.model.BandInfo;
import com.dalritix.dalritix.model.BandSleep;
import com.dalritix.dalritix.model.BandSleepGraph;
import com.dalritix.dalritix.model.PromotionImage;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

import java.util.ArrayList;
import java.util.HashSet;

import me.relex.circleindicator.CircleIndicator;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class CashBandMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult matches on it to retry
     * the connection or to remember that the user declined.
     */
    public static final int REQUEST_ENABLE_BT = 100;
    /**
     * Intent extra set to true when this screen opens DalriTixMainActivity from the walk row.
     */
    public static final String CB_BACKPRESS_INTENT_KEY = "CB_BACKPRESS_INTENT_KEY";

    /**
     * Local store for band steps, sleep and heart rows, created in setUtils before any view code
     * reads from it.
     */
    private BandDBHelper mBandDBHelper;
    /**
     * Set only by a fresh connection in connectBluetooth, so setBandInfo writes the "connected at
     * HH:mm" text once and then clears it; a manual refresh keeps the earlier time.
     */
    private boolean mIsNewDataRefresh = false;

    private ViewPager vp_promotion;
    private CircleIndicator ci_promotion;
    private TextView tv_band_status, tv_band_connect_time, tv_band_battery, tv_walk_step, tv_walk_step_sub, tv_sleep_marks_sub, tv_heartrate_bpm;
    private ImageView iv_connect_arrow, iv_band_icon, iv_band_battery;
    private View fl_connect_btn;
    private ProgressBar pb_band_loading, progress_step, progress_sleep, progress_heart;
    private RelativeLayout rl_promotion;

    private SharedPreferences mPref;
    private PromotionListAdapter mPromotionAdapter;
    private ArrayList<PromotionImage> mPromotionImages = null;
    /**
     * Null until BluetoothConnectionManager reports success; refreshBandData, setBandInfo,
     * setStepData and the init*Mode methods call it without a null check, so they must only run
     * after that callback.
     */
    private CashBandManager mCashBandManager;
    /**
     * Set when the user taps the connected band icon; refreshBandData shows one toast for it and
     * clears it again.
     */
    private boolean mIsRefresh = false;
    /**
     * Becomes true when the user declines the Bluetooth-enable prompt and is never reset here, so
     * onResume stops auto-connecting for the rest of this activity's life instead of prompting
     * again on each resume.
     */
    private boolean mIsBluetoothConnectReject = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Analytics logging sits in its own try block so any failure there is only printed and the
        // screen still builds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashband_main);
        try {
            FirebaseAnalytics.getInstance(this).logEvent("watch_enter", new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setUtils must run before initView, because setPromotion's response callback and onResume
        // both read mPref.
        setUtils();
        setBandNoti();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one camera action shown on the toolbar at all times; the listener below decides
        // whether it may open the camera screen.
        MenuItem item = menu.add("카메라");

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.btn_camera);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Users not yet marked as watch users get the purchase dialog; known users also
                // need a live band connection and a manager, otherwise only a toast is shown.
                if (Utils.isCashWatchUser(CashBandMainActivity.this)) {
                    if (WristBandDevice.getInstance(CashBandMainActivity.this).isConnected() && mCashBandManager != null) {
                        startActivity(new Intent(CashBandMainActivity.this, BandCameraActivity.class));
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                    } else {
                        Toast.makeText(CashBandMainActivity.this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else {
                    notConnectedUser();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Seeds the notification app list with defaults on first use, while the table is still empty;
     * later runs keep whatever the user chose.
     */
    private void setBandNoti() {
        final PackageInfoManager packageInfoManager = new PackageInfoManager(CashBandMainActivity.this);
        if (packageInfoManager.isAppDBEmpty()) {
            packageInfoManager.setDefaultApps();
        }
    }

    private void setUtils() {
        // Starts the band alarm helper and prepares the band database and default preferences that
        // the rest of the activity shares.
        new CashBandAlarmUtil(this).start();
        mBandDBHelper = new BandDBHelper(this, null, BandDBHelper.DB_VERSION);
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Binds every menu row to this activity's onClick and caches the status views; it ends in the
     * disconnected look, which stays until a connection attempt replaces it.
     */
    private void initView() {
        findViewById(R.id.rl_band).setOnClickListener(this);
        findViewById(R.id.rl_notify).setOnClickListener(this);
        findViewById(R.id.rl_walk).setOnClickListener(this);
        findViewById(R.id.rl_sleep).setOnClickListener(this);
        findViewById(R.id.rl_heartrate).setOnClickListener(this);
        findViewById(R.id.rl_guide).setOnClickListener(this);
        findViewById(R.id.rl_question).setOnClickListener(this);
        findViewById(R.id.rl_community).setOnClickListener(this);
        findViewById(R.id.rl_setting).setOnClickListener(this);
        pb_band_loading = (ProgressBar) findViewById(R.id.pb_band_loading);
        progress_step = (ProgressBar) findViewById(R.id.progress_step);
        progress_sleep = (ProgressBar) findViewById(R.id.progress_sleep);
        progress_heart = (ProgressBar) findViewById(R.id.progress_heart);
        fl_connect_btn = findViewById(R.id.fl_connect_btn);
        fl_connect_btn.setOnClickListener(this);
        iv_band_icon = (ImageView) findViewById(R.id.iv_band_icon);
        iv_band_battery = (ImageView) findViewById(R.id.iv_band_battery);
        iv_connect_arrow = (ImageView) findViewById(R.id.iv_connect_arrow);
        tv_band_status = (TextView) findViewById(R.id.tv_band_status);
        tv_band_connect_time = (TextView) findViewById(R.id.tv_band_connect_time);
        tv_band_battery = (TextView) findViewById(R.id.tv_band_battery);
        tv_walk_step = (TextView) findViewById(R.id.tv_walk_step);
        tv_walk_step_sub = (TextView) findViewById(R.id.tv_walk_step_sub);
        tv_sleep_marks_sub = (TextView) findViewById(R.id.tv_sleep_marks_sub);
        tv_heartrate_bpm = (TextView) findViewById(R.id.tv_heartrate_bpm);
        setPromotion();
        setViewDisconnected();
    }

    /**
     * Loading state: the band icon is hidden and made non-clickable, and each data value is hidden
     * behind its own spinner until its callback hides that spinner and shows the value.
     */
    private void setViewConnecting() {
        iv_band_icon.setVisibility(View.INVISIBLE);
        iv_band_icon.setOnClickListener(null);
        pb_band_loading.setVisibility(View.VISIBLE);
        tv_band_connect_time.setVisibility(View.GONE);
        tv_walk_step.setVisibility(View.INVISIBLE);
        tv_walk_step_sub.setVisibility(View.INVISIBLE);
        tv_sleep_marks_sub.setVisibility(View.INVISIBLE);
        tv_heartrate_bpm.setVisibility(View.INVISIBLE);
        progress_step.setVisibility(View.VISIBLE);
        progress_sleep.setVisibility(View.VISIBLE);
        progress_heart.setVisibility(View.VISIBLE);
        tv_band_status.setText(getString(R.string.cashband_menu_title_band_loading));
    }

    /**
     * Default and failure state: shows the connect button and the disconnected icon, hides battery
     * and connect time, and drops the spinners; the data values keep whatever they last showed.
     */
    private void setViewDisconnected() {
        fl_connect_btn.setVisibility(View.VISIBLE);
        iv_connect_arrow.setVisibility(View.GONE);
        iv_band_battery.setVisibility(View.GONE);
        tv_band_battery.setVisibility(View.GONE);
        iv_band_icon.setVisibility(View.VISIBLE);
        iv_band_icon.setOnClickListener(null);
        iv_band_icon.setImageResource(R.drawable.ic_disconnect);
        pb_band_loading.setVisibility(View.INVISIBLE);
        tv_band_connect_time.setVisibility(View.GONE);
        progress_step.setVisibility(View.GONE);
        progress_sleep.setVisibility(View.GONE);
        progress_heart.setVisibility(View.GONE);
        tv_band_status.setText(getString(R.string.cashband_menu_title_band_name));
    }

    /**
     * Hands any URL to whichever app handles ACTION_VIEW, usually a browser.
     */
    private void intentBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Reads the purchase link saved from the promotion response and falls back to the built-in
     * link when none was stored; the dialog's confirm button opens it in a browser.
     */
    private void notConnectedUser() {
        final String popupUrl = mPref.getString("CASHBAND_MAIN_POPUP_LINK", "http://store.example/products/1000000001");
        AlertDialog.Builder builder = new AlertDialog.Builder(CashBandMainActivity.this);
        builder.setTitle(R.string.band_require_connect_title);
        builder.setMessage(R.string.band_require_connect_des);
        builder.setPositiveButton(R.string.band_require_connect_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intentBrowser(popupUrl);
            }
        });
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Battery views are hidden on pause and only come back when the next getBattery callback
        // in setBandInfo fills them in.
        if (tv_band_battery != null && iv_band_battery != null) {
            tv_band_battery.setVisibility(View.GONE);
            iv_band_battery.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the banner from the cached list; on the first resume the list is usually still
        // null, so this does nothing until setPromotion's response arrives.
        refreshPromotion();
        // The permission flag defaults to true, so no automatic connection happens until the
        // permission flow has cleared it.
        boolean requirePermission = mPref.getBoolean("CASHBAND_REQUIRE_PERMISSION", true);
        if (!mIsBluetoothConnectReject && !requirePermission) {
            connectBluetooth();
        }
    }

    private void setStepData() {
        // Reads today's totals from the band, records the step count with the current time, and
        // then picks the number to show: band values when the local and band step databases sync,
        // otherwise the phone's own "steps" preference.
        mCashBandManager.getDailyData(new CashBandManager.OnRefreshFinishListener() {
            @Override
            public void onSuccess(BandInfo bandInfo) {
                progress_step.setVisibility(View.GONE);
                mBandDBHelper.insertStep(bandInfo.steps, new DateTime());
                tv_walk_step.setVisibility(View.VISIBLE);
                tv_walk_step_sub.setVisibility(View.VISIBLE);
                // DalriTixApp.StepsDBHelper is shared app-wide and created here on first use.
                if (DalriTixApp.StepsDBHelper == null) {
                    DalriTixApp.StepsDBHelper = new StepsDBHelper(CashBandMainActivity.this, null);
                }
                if (Utils.syncLocalDbToBandDb(CashBandMainActivity.this, DalriTixApp.StepsDBHelper, mBandDBHelper)) {
                    tv_walk_step.setText(String.format(getResources().getString(R.string.cashband_menu_text_step), bandInfo.steps));
                    tv_walk_step_sub.setText(String.format(getResources().getString(R.string.cashband_menu_text_step_sub), Utils.meterToKilometer(bandInfo.distances), bandInfo.calories));
                } else {
                    int steps = mPref.getInt("steps", 0);
                    setDalriTixStep(steps);
                }
            }
        });
    }

    /**
     * Estimates distance and calories from a step count and the stored height (default 170 cm):
     * stride is height minus 100 in cm and calories are steps / 30. Example: 3000 steps at 170 cm
     * give 100 kcal and 70 * 3000 / 100 = 2100 m, shown as "2.10 km"; 1000 steps give 700, shown
     * as "700 m". Zero or negative steps show "0 m" and 0 kcal.
     */
    private void setDalriTixStep(int steps) {
        int calories = 0;
        String distances = "0", distanceUnit = "m";
        if (steps > 0) {
            try {
                int height = mPref.getInt("HEIGHT", 170);
                calories = steps / 30;
                int meter = height - 100;
                meter = meter * steps / 100;
                // Below 1000 metres the integer metre count is shown; from 1000 up it is divided
                // by 1000 and shown with two decimals in km.
                if (meter < 1_000) {
                    distances = String.valueOf(meter);
                    distanceUnit = "m";
                } else {
                    distances = String.format("%.2f", ((double) meter / 1_000));
                    distanceUnit = "km";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_walk_step.setText(String.format(getResources().getString(R.string.cashband_menu_text_step), steps));
        tv_walk_step_sub.setText(String.format(getResources().getString(R.string.cashband_menu_text_step_sub), distances + " " + distanceUnit, calories));
    }

    /**
     * Builds today's sleep graph from the rows stored under today's yyyy-MM-dd date; a null result
     * is treated by callers as no sleep data yet.
     */
    private BandSleepGraph setSleepData() {
        ArrayList<BandSleep> sleeps = mBandDBHelper.selectSleepFromDate(new DateTime().toString("yyyy-MM-dd"));
        SleepDataManager sleepDataManager = new SleepDataManager(sleeps);
        return sleepDataManager.getGraphData();
    }

    /**
     * Averages today's stored heart rows, skipping rows whose avg is 0. Example: averages 70, 0
     * and 80 give a count of 2 and a sum of 150, so 75 bpm is shown; if every row is 0 or there
     * are none, "-" is shown.
     */
    private void setHeartData() {
        progress_heart.setVisibility(View.GONE);
        ArrayList<BandHeart> bandHearts = mBandDBHelper.selectHeartTodayResult();
        int heartAccCnt = 0, heartAccSum = 0;
        for (BandHeart heart : bandHearts) {
            if (heart.avg != 0) {
                heartAccCnt++;
                heartAccSum += heart.avg;
            }
        }
        // The sum is tested rather than the count, and a non-zero sum needs at least one counted
        // row, so the division never divides by zero.
        if (heartAccSum != 0) {
            tv_heartrate_bpm.setVisibility(View.VISIBLE);
            tv_heartrate_bpm.setText(String.format(getResources().getString(R.string.cashband_menu_text_bpm), heartAccSum / heartAccCnt));
        } else {
            tv_heartrate_bpm.setVisibility(View.VISIBLE);
            tv_heartrate_bpm.setText("-");
        }
    }

    /**
     * Reuses a live connection when both the device singleton and a manager exist; otherwise it
     * starts a fresh connection whose callbacks either fill the screen or restore the disconnected
     * view and report the error.
     */
    private void connectBluetooth() {
        setViewConnecting();
        if (WristBandDevice.getInstance(CashBandMainActivity.this).isConnected() && mCashBandManager != null) {
            refreshBandData();
            return;
        }
        BluetoothConnectionManager manager = new BluetoothConnectionManager(CashBandMainActivity.this);
        manager.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
            @Override
            public void onSuccess(CashBandManager manager) {
                // Records that a watch has connected before anything else runs, so later screens
                // can rely on these flags.
                final SharedPreferences.Editor editor = mPref.edit();
                editor.putBoolean("LOCKSCREEN_CASHWATCH_AUTH_MESSAGE", true);
                editor.putBoolean("IS_LOG_WATCH_USER", true);
                editor.apply();
                // The manager is stored and mIsNewDataRefresh set before refreshBandData, because
                // that method and setBandInfo read both.
                mCashBandManager = manager;
                mIsNewDataRefresh = true;
                refreshBandData();
                initPedometerMode();
                initVibrateMode();
                mCashBandManager.setBandDisplayInfo();
                saveHeartDataInServer();
                saveSleepDataInServer();
                saveBandAuthInServer();
            }

            @Override
            public void onFailed(int errorCode) {
                setViewDisconnected();
                switch (errorCode) {
                    // ERROR_BLUETOOTH_OFF opens the system Bluetooth enable prompt, whose answer
                    // comes back in onActivityResult. The other codes only show a message.
                    case BluetoothConnectionManager.ERROR_BLUETOOTH_OFF:
                        requestBluetoothEnable();
                        break;
                    case BluetoothConnectionManager.ERROR_PAIRING_FAILED:
                        Toast.makeText(CashBandMainActivity.this, getResources().getString(R.string.cashband_error_pairing_device_failed), Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothConnectionManager.ERROR_REQUIRE_CONNECTION:
                        Toast.makeText(CashBandMainActivity.this, getResources().getString(R.string.cashband_error_require_connection), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(CashBandMainActivity.this, getResources().getString(R.string.cashband_error_device_connect_insecurity), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The three getInt defaults (0xff, 0, 0) are the "never configured" pattern; only then are
     * default movement settings written and pushed to the band. A user whose saved values match
     * that same pattern exactly is treated as unconfigured too.
     */
    private void initPedometerMode() {
        final SharedPreferences.Editor editor = mPref.edit();

        int pedometerDays = mPref.getInt("CASHBAND_MOVEMENT_DAY_OF_WEEK", 0xff);
        int pedometerStart = mPref.getInt("CASHBAND_MOVEMENT_START_TIME", 0);
        int pedometerEnd = mPref.getInt("CASHBAND_MOVEMENT_END_TIME", 0);

        if (pedometerDays == 0xff && pedometerStart == 0 && pedometerEnd == 0) {
            editor.putBoolean("CASHBAND_MOVEMENT_IS_ON", false);
            editor.putBoolean("CASHBAND_MOVEMENT_LUNCH", false);
            editor.putInt("CASHBAND_MOVEMENT_START_TIME", 8);
            editor.putInt("CASHBAND_MOVEMENT_END_TIME", 23);
            editor.putInt("CASHBAND_MOVEMENT_DAY_OF_WEEK", 0xff);
            editor.commit();
            mCashBandManager.setPedometer();
        }
    }

    /**
     * Fills in each vibration mode, name and count that is still missing (-1 or an empty name) and
     * pushes the settings to the band only when at least one default was written, so settings the
     * user already chose are never overwritten.
     */
    private void initVibrateMode() {
        final SharedPreferences.Editor editor = mPref.edit();

        boolean isChanged = false;

        int callMode = mPref.getInt("CASHBAND_VIBRATE_CALL_MODE", -1);
        int movementMode = mPref.getInt("CASHBAND_VIBRATE_MOVEMENT_MODE", -1);
        int msgMode = mPref.getInt("CASHBAND_VIBRATE_MSG_MODE", -1);

        if (callMode == -1) {
            editor.putInt("CASHBAND_VIBRATE_CALL_MODE", 5);
            isChanged = true;
        }

        if (movementMode == -1) {
            editor.putInt("CASHBAND_VIBRATE_MOVEMENT_MODE", 0);
            isChanged = true;
        }

        if (msgMode == -1) {
            editor.putInt("CASHBAND_VIBRATE_MSG_MODE", 2);
            isChanged = true;
        }

        String callModeName = mPref.getString("CASHBAND_VIBRATE_CALL_MODE_NAME", null);
        String movementModeName = mPref.getString("CASHBAND_VIBRATE_MOVEMENT_MODE_NAME", null);
        String msgModeName = mPref.getString("CASHBAND_VIBRATE_MSG_MODE_NAME", null);

        if (TextUtils.isEmpty(callModeName)) {
            editor.putString("CASHBAND_VIBRATE_CALL_MODE_NAME", "Lighthouse");
            isChanged = true;
        }

        if (TextUtils.isEmpty(movementModeName)) {
            editor.putString("CASHBAND_VIBRATE_MOVEMENT_MODE_NAME", "Wave");
            isChanged = true;
        }

        if (TextUtils.isEmpty(msgModeName)) {
            editor.putString("CASHBAND_VIBRATE_MSG_MODE_NAME", "Staccato");
            isChanged = true;
        }

        int callModeCount = mPref.getInt("CASHBAND_VIBRATE_CALL_MODE_COUNT", -1);
        int movementModeCount = mPref.getInt("CASHBAND_VIBRATE_MOVEMENT_MODE_COUNT", -1);
        int msgModeCount = mPref.getInt("CASHBAND_VIBRATE_MSG_MODE_COUNT", -1);

        if (callModeCount == -1) {
            editor.putInt("CASHBAND_VIBRATE_CALL_MODE_COUNT", 3);
            isChanged = true;
        }

        if (movementModeCount == -1) {
            editor.putInt("CASHBAND_VIBRATE_MOVEMENT_MODE_COUNT", 1);
            isChanged = true;
        }

        if (msgModeCount == -1) {
            editor.putInt("CASHBAND_VIBRATE_MSG_MODE_COUNT", 1);
            isChanged = true;
        }

        // commit runs on every call, even when nothing changed; setVibrate is sent only if
        // isChanged was set above.
        editor.commit();

        if (isChanged) {
            mCashBandManager.setVibrate();
        }
    }

    /**
     * Switches the header to the connected layout and then asks the band for time, weather, heart,
     * sleep, info, battery and steps; each callback updates only its own card.
     */
    private void refreshBandData() {
        pb_band_loading.setVisibility(View.INVISIBLE);
        fl_connect_btn.setVisibility(View.GONE);
        iv_connect_arrow.setVisibility(View.VISIBLE);
        mCashBandManager.getBandTimeSync();
        mCashBandManager.setWeather();
        mCashBandManager.getHeartData(new CashBandManager.OnRefreshFinishListener() {
            @Override
            public void onSuccess(BandInfo bandInfo) {
                setHeartData();
            }
        });
        // When today's sleep data is not yet local, the band is queried first and the graph
        // rebuilt in that callback; otherwise the stored total is shown at once.
        final BandSleepGraph graph = setSleepData();
        if (graph == null) {
            mCashBandManager.get3BVersion(new CashBandManager.OnRefreshFinishListener() {
                @Override
                public void onSuccess(BandInfo bandInfo) {
                    final BandSleepGraph graph = setSleepData();
                    tv_sleep_marks_sub.setVisibility(View.VISIBLE);
                    if (graph == null) {
                        tv_sleep_marks_sub.setText("-");
                    } else {
                        // graph.sleepTimeAll is a minute count, turned into display text by
                        // Utils.minuteToTimeString.
                        tv_sleep_marks_sub.setText(String.format(getResources().getString(R.string.cashband_menu_text_marks_sub), Utils.minuteToTimeString(graph.sleepTimeAll, 0)));
                    }
                    progress_sleep.setVisibility(View.GONE);
                }
            });
        } else {
            tv_sleep_marks_sub.setVisibility(View.VISIBLE);
            tv_sleep_marks_sub.setText(String.format(getResources().getString(R.string.cashband_menu_text_marks_sub), Utils.minuteToTimeString(graph.sleepTimeAll, 0)));
            progress_sleep.setVisibility(View.GONE);
        }
        setBandInfo();
        setStepData();
        // Only a refresh the user started by tapping the band icon shows the toast; the flag is
        // then cleared so later automatic refreshes stay silent.
        if (mIsRefresh) {
            Toast.makeText(CashBandMainActivity.this, "새로고침 되었습니다.", Toast.LENGTH_SHORT).show();
            mIsRefresh = false;
        }
    }

    private void setBandInfo() {
        // The title is the device name followed by the "connected" string, and the colour span
        // covers only its last three characters, so that string's final three characters are shown
        // in the connect colour.
        String title = WristBandDevice.getInstance(this).getLeDevice().getName() + " " + getString(R.string.cashband_menu_title_band_connect);
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.connect_blue)), title.length() - 3, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_band_status.setText("");
        tv_band_status.append(ssb);
        iv_band_icon.setVisibility(View.VISIBLE);
        iv_band_icon.setImageResource(R.drawable.ic_connect);
        // Once connected, tapping the band icon reruns connectBluetooth with mIsRefresh set, which
        // shows the refresh toast when the data has reloaded.
        iv_band_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsRefresh = true;
                connectBluetooth();
            }
        });
        tv_band_connect_time.setVisibility(View.VISIBLE);
        if (mIsNewDataRefresh) {
            tv_band_connect_time.setText(String.format(getResources().getString(R.string.cashband_menu_title_band_connect_time), new DateTime().toString("HH:mm")));
            mIsNewDataRefresh = false;
        }
        mCashBandManager.getBattery(new CashBandManager.OnRefreshFinishListener() {
            @Override
            public void onSuccess(BandInfo bandInfo) {
                // Battery percentages map to three icons: below 33 empty, 33 to 65 half, 66 and
                // above full; for example 50 shows the half icon with the text "50%".
                int batteryRemain = Integer.parseInt(bandInfo.battery);
                iv_band_battery.setVisibility(View.VISIBLE);
                tv_band_battery.setVisibility(View.VISIBLE);
                if (batteryRemain < 33) {
                    iv_band_battery.setImageResource(R.drawable.img_battery_empty);
                } else if (batteryRemain < 66) {
                    iv_band_battery.setImageResource(R.drawable.img_battery_half);
                } else {
                    iv_band_battery.setImageResource(R.drawable.img_battery_full);
                }
                tv_band_battery.setText(batteryRemain + "%");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT: {
                // Accepting the prompt retries the connection right away; declining sets the
                // reject flag so onResume no longer reconnects automatically.
                if (resultCode == RESULT_OK) {
                    connectBluetooth();
                } else {
                    mIsBluetoothConnectReject = true;
                }
                break;
            }
        }
    }

    /**
     * Hides the loading spinner before the system prompt appears, because the disconnected view is
     * already shown and no connection is running.
     */
    private void requestBluetoothEnable() {
        pb_band_loading.setVisibility(View.INVISIBLE);
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_band:
            case R.id.fl_connect_btn:
                // Both the band row and the connect button lead to the permission screen while the
                // permission flag is still true (its default), and to the band search screen after
                // it has been cleared.
                boolean isRequirePermissionActivity = mPref.getBoolean("CASHBAND_REQUIRE_PERMISSION", true);
                if (isRequirePermissionActivity) {
                    intent = new Intent(this, PermissionCheckActivity.class);
                } else {
                    intent = new Intent(this, BandSearchActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_notify:
                // Notification, walk, sleep, heart rate and settings rows are gated the same way:
                // watch users open the screen, everyone else gets the purchase dialog.
                if (Utils.isCashWatchUser(CashBandMainActivity.this)) {
                    startActivity(new Intent(this, BandNotiMainAppActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    notConnectedUser();
                }
                break;
            case R.id.rl_walk:
                if (Utils.isCashWatchUser(CashBandMainActivity.this)) {
                    // Opens the main app screen at position 1 with the back-press extra set to
                    // true.
                    intent = new Intent(this, DalriTixMainActivity.class);
                    // The extra key is spelled "start_postion" and must match what
                    // DalriTixMainActivity reads.
                    intent.putExtra("start_postion", 1);
                    intent.putExtra(CashBandMainActivity.CB_BACKPRESS_INTENT_KEY, true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    notConnectedUser();
                }
                break;
            case R.id.rl_sleep:
                if (Utils.isCashWatchUser(CashBandMainActivity.this)) {
                    startActivity(new Intent(this, BandSleepActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    notConnectedUser();
                }
                break;
            case R.id.rl_heartrate:
                if (Utils.isCashWatchUser(CashBandMainActivity.this)) {
                    startActivity(new Intent(this, BandHeartRateActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    notConnectedUser();
                }
                break;
            // Guide, support and community rows are open to all users, with no watch-user check.
            case R.id.rl_guide:
                startActivity(new Intent(this, BandHowToUseActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_question:
                intentBrowser("http://channel.example/support");
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_community:
                Utils.openInstagramProfile(this, "example_profile");
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                break;
            case R.id.rl_setting:
                if (Utils.isCashWatchUser(CashBandMainActivity.this)) {
                    startActivity(new Intent(this, BandSettingActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                } else {
                    notConnectedUser();
                }
                break;
        }
    }

    /**
     * Uploads sleep for each earlier date whose rows were selected with status 0. The rows pass
     * through a HashSet so entries equal under BandSleep's equals and hashCode appear once, and
     * today's date is skipped so only earlier days are sent.
     */
    private void saveSleepDataInServer() {
        ArrayList<BandSleep> hashedSleeps = new ArrayList<>(new HashSet<>(mBandDBHelper.selectSleepDataStatus(0)));
        String todayString = new DateTime().toString("yyyy-MM-dd");
        for (BandSleep sleep : hashedSleeps) {
            if (sleep.saveTime.equals(todayString)) {
                continue;
            }
            // All rows for that date are reloaded so the graph covers the whole day and not just
            // the pending row; dates whose graph comes back null are not sent.
            final ArrayList<BandSleep> sendSleeps = mBandDBHelper.selectSleepFromDate(sleep.saveTime);
            SleepDataManager sleepDataManager = new SleepDataManager(sendSleeps);
            BandSleepGraph graphData = sleepDataManager.getGraphData();
            if (graphData != null) {
                JsonObjectRequest request = RestClient.setCashBandSleepData(graphData, sendSleeps.get(0).saveTime, new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject jsonObject) {
                        // A date is marked as sent only when the response's "result" field is the
                        // string "true"; any other answer leaves it pending, so it is retried on
                        // the next successful connection.
                        String status = jsonObject.optString("result", null);
                        if (!TextUtils.isEmpty(status) && status.equals("true")) {
                            mBandDBHelper.updateSleepIsSend(sendSleeps.get(0).saveTime);
                        }
                    }
                });
                ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
            }
        }
    }

    /**
     * Uploads heart data for each pending date except today, reducing the day's rows to max, min
     * and average plus a comma-joined list of 24 hourly values.
     */
    private void saveHeartDataInServer() {
        ArrayList<BandHeart> hashedHearts = new ArrayList<>(new HashSet<>(mBandDBHelper.selectHeartDataStatus(0)));
        String todayString = new DateTime().toString("yyyy-MM-dd");
        for (BandHeart heart : hashedHearts) {
            if (heart.date.equals(todayString)) {
                continue;
            }
            final ArrayList<BandHeart> sendHearts = mBandDBHelper.selectHeartFromDate(heart.date);
            // min starts at 1000 and max at 0, so a day without any valid reading is sent with max
            // 0, min 1000 and avg 0.
            int max = 0, min = 1000, accSum = 0, accCnt = 0, avg = 0;
            int c;
            int[] hourAvg = new int[24];
            for (int i = 0; i < sendHearts.size(); i++) {
                c = sendHearts.get(i).avg;
                // Each row's hour string is parsed as an index into the 24 slots; the raw value is
                // stored there, so 0 and 255 still appear in the hourly list even though they are
                // left out of max, min and average.
                hourAvg[Integer.parseInt(sendHearts.get(i).hour)] = c;
                // 0 and 255 are not valid readings
                if (c != 0) {
                    if (c != 255) {
                        accSum += c;
                        accCnt++;
                        if (c > max) {
                            max = c;
                        }
                        if (c < min) {
                            min = c;
                        }
                    }
                }
            }
            // Example: readings 60 at hour 8, 255 at hour 9 and 80 at hour 10 give max 80, min 60
            // and avg (60 + 80) / 2 = 70, while the hourly list keeps 60, 255 and 80 in slots 8 to
            // 10 and 0 in the others.
            avg = accSum == 0 ? 0 : accSum / accCnt;
            String avgHour = "";
            for (int hr : hourAvg) {
                avgHour += (hr + ",");
            }
            // Each value was appended with a trailing comma, so the last character is cut off,
            // leaving exactly 24 comma-separated numbers.
            avgHour = avgHour.substring(0, avgHour.length() - 1);
            JsonObjectRequest request = RestClient.setCashBandHeartData(sendHearts.get(0).date, max, min, avg, avgHour, new ResponseHandler() {
                @Override
                public void handleResponse(JSONObject response) {
                    // Same rule as for sleep: the date is marked sent only when "result" equals
                    // "true", and a null response leaves it pending.
                    if (response != null) {
                        String status = response.optString("result", null);
                        if (!TextUtils.isEmpty(status)) {
                            if (status.equals("true")) {
                                mBandDBHelper.updateHeartIsSend(sendHearts.get(0).date);
                            }
                        }
                    }
                }
            });
            ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
        }
    }

    /**
     * Marks the user as a watch user after a successful connection, which unlocks the gated menu
     * rows, and then refreshes the stored authentication time.
     */
    private void saveBandAuthInServer() {
        if (!Utils.isCashWatchUser(this)) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putBoolean("IS_CASHWATCH_USER", true);
            editor.apply();
        }
        CashBandAuthUtil.getInstance().refreshAuthTime(this);
    }

    /**
     * Requests the banner list and the purchase-dialog link; the response runs asynchronously, so
     * the banner stays empty until it arrives.
     */
    private void setPromotion() {
        rl_promotion = (RelativeLayout) findViewById(R.id.rl_promotion);
        vp_promotion = (ViewPager) findViewById(R.id.vp_promotion);
        ci_promotion = (CircleIndicator) findViewById(R.id.ci_promotion);
        JsonObjectRequest request = RestClient.getBandPromotions(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                Gson gson = new Gson();
                try {
                    String popupUrl = response.optString("popupUrl", null);
                    // Saving a null link through putString removes the key, so notConnectedUser
                    // then falls back to its built-in default link.
                    mPref.edit().putString("CASHBAND_MAIN_POPUP_LINK", popupUrl).apply();

                    JsonParser parser = new JsonParser();
                    // The "result" array is read as a list of PromotionImage; a missing or empty
                    // list hides the banner, and any parse exception hides it as well.
                    JsonElement e = parser.parse(response.toString()).getAsJsonObject().get("result");
                    mPromotionImages = gson.fromJson(e, new TypeToken<ArrayList<PromotionImage>>() {
                    }.getType());
                    if (mPromotionImages == null || mPromotionImages.size() == 0) {
                        rl_promotion.setVisibility(View.GONE);
                    } else {
                        refreshPromotion();
                    }
                } catch (Exception e) {
                    rl_promotion.setVisibility(View.GONE);
                }
            }
        });
        ((DalriTixApp) getApplicationContext()).requestQueue().add(request);
    }

    /**
     * Builds a new adapter from the cached list on every call and binds the dot indicator to the
     * pager again, so both match the latest list; with no cached images the banner is left as it
     * is.
     */
    private void refreshPromotion() {
        if (mPromotionImages != null && mPromotionImages.size() != 0) {
            mPromotionAdapter = null;
            mPromotionAdapter = new PromotionListAdapter(this);
            vp_promotion.setAdapter(mPromotionAdapter);
            mPromotionAdapter.setList(mPromotionImages);
            ci_promotion.setViewPager(vp_promotion);
        }
    }
}
