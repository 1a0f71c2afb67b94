/*
 * Runs the home screen: counts steps live, shows them on a circular gauge with derived calories,
 * distance and minutes, and rotates a banner of lotto winners. Steps come from the step-detector
 * sensor where the device reports that feature, otherwise from a peak detector over accelerometer
 * readings, and each counted step updates the step text, the derived figures and the gauge
 * together. On every resume the cash, step count and background are reloaded, the sensor listener
 * is registered again, and the winner list is either reused or fetched again when the last fetch
 * is more than 600 seconds old. Banner rotation is driven by delayed posts on mAnimationHandler
 * and restarted by mAnimationEndHandler; onPause and onDestroy cancel these posts, and onPause
 * also unregisters the sensor. State is shared through statics: mMyTotalSteps here, plus fields on
 * DalriTixApp and DalriTixMainActivity.mLottoWinnerList.
 */
package com.dalritix.dalritix.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.LottoActivity;
import com.dalritix.dalritix.activity.LottoWinnerListActivity;
import com.dalritix.dalritix.activity.ShopActivity;
import com.dalritix.dalritix.activity.ViralActivity;
import com.dalritix.dalritix.cashband.CashBandMainActivity;
import com.dalritix.dalritix.dialog.CommonShareDialog;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.game.GameMainActivity;
import com.dalritix.dalritix.game.MoviGameWebViewActivity;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.dalritix.lockscreen.LockScreenActivity;
import com.dalritix.dalritix.lockscreen.LockScreenActivity19;
import com.dalritix.dalritix.lockscreen.LockScreenService;
import com.dalritix.dalritix.mypage.activity.MyCashHistoryActivity;
import com.dalritix.dalritix.util.AWSHelper;
import com.dalritix.dalritix.util.ImageUrlCache;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Winner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements SensorEventListener {
    /**
     * Running step total, static so every HomeFragment instance shares it. refreshData overwrites
     * it with the value stored under "steps", and sensor events then add to it.
     */
    private static int mMyTotalSteps;
    @BindView(R.id.rl_cover_base_layout)
    RelativeLayout rl_cover_base_layout;
    @BindView(R.id.iv_main_background)
    ImageView iv_main_background;
    /**
     * Weight and height from SP keys "WEIGHT" and "HEIGHT"; 0 means unset. While either one is 0,
     * showCal writes nothing.
     */
    private int mMyweight = 0;
    private int mMyheight = 0;
    /**
     * Set in init and read by onSensorChanged to choose between the detector branch and the
     * accelerometer branch, so it must match the sensor that init registered.
     */
    private boolean hasStepSensor = false;
    @BindView(R.id.tv_step_value)
    TextView tv_step_value;
    @BindView(R.id.tv_main_kcal)
    TextView tv_main_kcal;
    @BindView(R.id.tv_main_meter)
    TextView tv_main_meter;
    @BindView(R.id.tv_main_min)
    TextView tv_main_min;

    @BindView(R.id.tv_my_cash)
    TextView tv_my_cash;
    @BindView(R.id.tv_my_coupon)
    TextView tv_my_coupon;

    @BindView(R.id.circle_progressview)
    CircleProgressView circle_progressview;

    private SensorManager mSensorManager;
    private Sensor stepDetectorSensor;


    // PEDO
    private float mLimit = 6;
    /**
     * Accelerometer peak-detector state. The arrays are sized 6, but onSensorChanged only reads
     * and writes index 0.
     */
    private float mLastValues[] = new float[3 * 2];
    private float mScale[] = new float[2];
    private float mYOffset;
    private float mLastDirections[] = new float[3 * 2];
    private float mLastExtremes[][] = {new float[3 * 2], new float[3 * 2]};
    private float mLastDiff[] = new float[3 * 2];
    /**
     * Extreme type (0 or 1) of the last accepted peak, or -1 after a rejected one; used to reject
     * two same-type peaks in a row.
     */
    private int mLastMatch = -1;
    /**
     * Time of the last counted accelerometer step, used to keep counted steps at least 300 ms
     * apart.
     */
    private long lastSensorMillis = 0;

    @BindView(R.id.iv_lotto_winner_item_image)
    ImageView iv_lotto_winner_item_image;
    @BindView(R.id.tv_lotto_winner_msg)
    TextView tv_lotto_winner_msg;
    @BindView(R.id.tv_lotto_winner_time)
    TextView tv_lotto_winner_time;
    @BindView(R.id.rl_realtime_winner_info)
    RelativeLayout rl_realtime_winner_info;
    @BindView(R.id.rl_realtime_winner_info_layout)
    RelativeLayout rl_realtime_winner_info_layout;

    /**
     * Posts the delayed banner-rotation runnables. It is created again on each setWinnerBanner
     * call, so only the latest handler's posts can be cancelled through this field.
     */
    private Handler mAnimationHandler;
    private Runnable mAnimationRunnable;

    /**
     * Number of winner entries shown so far in the current banner cycle; the cycle ends when it
     * reaches the list size minus one.
     */
    private int ANMATION_COUNT = 0;

    //초대 이벤트용 변수
    @BindString(R.string.friend_invite_des)
    String friend_invite_des;
    @BindString(R.string.friend_invite)
    String friend_invite;
    @BindString(R.string.home_menu_friend_title)
    String home_menu_friend_title;
    @BindString(R.string.home_menu_friend_des)
    String home_menu_friend_des;

    @BindView(R.id.tv_friend_title)
    TextView tv_friend_title;
    @BindView(R.id.tv_friend_viral_cash)
    TextView tv_friend_viral_cash;

    @BindView(R.id.li_my_cash)
    LinearLayout li_my_cash;

    @BindView(R.id.rl_menu_friend_btn)
    RelativeLayout rl_menu_friend_btn;
    @BindView(R.id.rl_menu_freecash_btn)
    RelativeLayout rl_menu_freecash_btn;
    @BindView(R.id.rl_menu_game_btn)
    RelativeLayout rl_menu_game_btn;
    @BindView(R.id.rl_menu_raffle_btn)
    RelativeLayout rl_menu_raffle_btn;
    @BindView(R.id.rl_menu_shop_btn)
    RelativeLayout rl_menu_shop_btn;
    @BindView(R.id.rl_menu_watch_btn)
    RelativeLayout rl_menu_watch_btn;
    @BindView(R.id.iv_invite_new_ribbon)
    ImageView iv_invite_new_ribbon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts LockScreenService on every fragment creation, before any view exists.
        super.onCreate(savedInstanceState);
        Intent lockIntent = new Intent(getActivity(), LockScreenService.class);
        getActivity().startService(lockIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must come first, because both init and initView (through showCal) touch bound
        // views.
        ButterKnife.bind(this, rootView);
        init();
        initView();
        return rootView;
    }

    private void initView() {
        // Must be read before showCal below; otherwise the zero checks in showCal leave the
        // derived figures hidden.
        mMyweight = SP.getInstance().getInt("WEIGHT", 0);
        mMyheight = SP.getInstance().getInt("HEIGHT", 0);

        // The "new" ribbon and highlighted background stay until a friend-menu click stores
        // FRIEND_EVENT_CLICK as true.
        boolean firendEventClick = SP.getInstance().getBoolean("FRIEND_EVENT_CLICK", false);
        if(!firendEventClick) {
            rl_menu_friend_btn.setBackgroundResource(R.drawable.selector_home_menu_new_btn);
            iv_invite_new_ribbon.setVisibility(View.VISIBLE);
        }

        // The gauge is full at 10000 steps; setOnResumeValue sets the same maximum again.
        circle_progressview.setMaxValue(10000);
        circle_progressview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // API 19 and lower get the LockScreenActivity19 variant; later versions get
                // LockScreenActivity.
                if (Build.VERSION.SDK_INT <= 19)
                    startActivity(new Intent(getActivity(), LockScreenActivity19.class));
                else
                    startActivity(new Intent(getActivity(), LockScreenActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
            }
        });

        showCal();

        // Reward cash defaults to 100 when unset, so the invite text below is built from 100 * 200
        // = 20000 before formatting.
        int cashValue = SP.getInstance().getInt("DALRITIX_REWARD_CASH", 100);

        boolean isFriendEvent = SP.getInstance().getBoolean("FRIEND_EVENT", false);
        if (isFriendEvent) {
            tv_friend_title.setText(friend_invite);
            tv_friend_viral_cash.setText(friend_invite_des);
        } else {
            tv_friend_title.setText(home_menu_friend_title);
            // The home_menu_friend_des string must contain one format placeholder that takes the
            // formatted amount.
            tv_friend_viral_cash.setText(String.format(home_menu_friend_des, Utils.numberFormat(cashValue * 200)));
        }

    }

    private void init() {
        // Creates the shared StepsDBHelper only once per process; later fragments reuse the static
        // instance.
        if (DalriTixApp.StepsDBHelper == null)
            DalriTixApp.StepsDBHelper = new StepsDBHelper(getActivity(), null);

        AWSHelper.AWS_initS3Client();
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        PackageManager packageManager = getContext().getPackageManager();
        // The step-detector feature is only checked on KitKat or later; on earlier versions
        // hasStepSensor stays false and the accelerometer path is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hasStepSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
        }

        // The same listener and sensor are registered again in setOnResumeValue and unregistered
        // in onPause, so stepDetectorSensor must keep pointing at the sensor chosen here.
        if (hasStepSensor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            stepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            mSensorManager.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);

        } else {
            // Without a step detector, raw accelerometer samples feed the peak detector in
            // onSensorChanged, and the scale values below map them onto a fixed 480-unit range.
            stepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
            // With h = 480, mYOffset is 240. mScale[1] is -(240 / 60) = -4 using
            // MAGNETIC_FIELD_EARTH_MAX, and mScale[0] is about -12.24 using twice
            // STANDARD_GRAVITY.
            int h = 480;
            mYOffset = h * 0.5f;
            mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
            mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
        }
    }

    /**
     * Factory that applies no arguments; every value comes from SP and statics during the
     * lifecycle.
     */
    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    private void stepValueSteps() {
        // Updates the text only while the total has fewer than 6 digits, so 99999 is shown but
        // 100000 leaves the previous text. For 0, log10 gives negative infinity, the cast yields a
        // very negative int, and "0" is shown.
        if (mMyTotalSteps >= 0)
            if ((int) (Math.log10(mMyTotalSteps) + 1) < 6)
                tv_step_value.setText(String.valueOf(mMyTotalSteps));

    }

    /**
     * Reloads the visible totals on each resume. Because mMyTotalSteps is replaced by the value
     * stored under "steps", unsaved in-memory steps are discarded here.
     */
    private void refreshData() {
        int myMoney = SP.getInstance().getInt("POINT", 0);
        String formattedString = Utils.numberFormat(myMoney);
        tv_my_cash.setText(formattedString + " 캐시");
        // Written directly, bypassing the 5-digit limit that stepValueSteps applies to live
        // updates.
        mMyTotalSteps = SP.getInstance().getInt("steps", 0);
        tv_step_value.setText(String.valueOf(mMyTotalSteps));
        setBackgroundImage();
        setOnResumeValue();
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    private void setOnResumeValue() {
        // Animates the gauge from its current value to the reloaded total, then cancels banner
        // posts left from an earlier cycle so setWinnerBanner does not run two rotations at once.
        circle_progressview.setMaxValue(10000);
        circle_progressview.setValueAnimated(mMyTotalSteps);
        if (mAnimationHandler != null && mAnimationRunnable != null) {
            ANMATION_COUNT = 0;
            mAnimationHandler.removeMessages(0);
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
        // Re-registers after onPause unregistered the listener; the manager is looked up again
        // only if it was never set.
        if (mSensorManager == null)
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);

        // Seconds since the epoch, to compare with MAIN_WINNER_LIST_LAST_TIME, which
        // getLottoWinnerList stores in seconds.
        Long curTime = System.currentTimeMillis() / 1000;

        // Refetches when the last fetch is older than 600 seconds; e.g. last fetch at 1000 and now
        // 1601 triggers a request, while 1600 reuses the cached list.
        if (DalriTixApp.MAIN_WINNER_LIST_LAST_TIME + 600 < Long.valueOf(curTime)) {
            getLottoWinnerList();
            return;
        }

        // A fresh cached list restarts the banner at once; with no cached list it falls back to a
        // network fetch.
        if (DalriTixMainActivity.mLottoWinnerList != null) {
            setWinnerBanner(DalriTixMainActivity.mLottoWinnerList);
        } else {
            getLottoWinnerList();
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending cycle restart so the banner does not restart while paused; the sensor
        // is unregistered and rotation posts removed for the same reason.
        mAnimationEndHandler.removeMessages(9000);
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this, stepDetectorSensor);

        if (mAnimationHandler != null && mAnimationRunnable != null) {
            ANMATION_COUNT = 0;
            mAnimationHandler.removeMessages(0);
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same cancellation as onPause. The sensor is not unregistered here, so onPause must have
        // run first.
        if (mAnimationHandler != null && mAnimationRunnable != null) {
            ANMATION_COUNT = 0;
            mAnimationHandler.removeMessages(0);
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Detector events are added to the total directly. Accelerometer events go through a peak
     * detector on the averaged axes. Every event, whatever its type, copies the total into
     * DalriTixApp.TEMP_STEP_COUNT.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        float[] values = event.values;
        // Starts at -1, so a detector event with an empty values array adds -1 to the total.
        int value = -1;
        int type = sensor.getType();

        // The branch follows hasStepSensor, not the event type alone, so an accelerometer event is
        // ignored when a step detector is in use, and the other way round.
        if (hasStepSensor) {
            if (type == Sensor.TYPE_STEP_DETECTOR) {
                if (values.length > 0)
                    value = (int) values[0];

                // A step-detector event normally reports 1.0, so each event adds one step and
                // refreshes the text, derived figures and gauge.
                mMyTotalSteps += value;
                stepValueSteps();
                showCal();
                circle_progressview.setValue(mMyTotalSteps);
            }
        } else {
            if (type == Sensor.TYPE_ACCELEROMETER) {
                // Each axis is mapped to 240 - 4 * a and the three are averaged. At rest with z
                // near 9.81 and x = y = 0, that gives (240 + 240 + 200.76) / 3, about 226.9.
                float vSum = 0;
                for (int i = 0; i < 3; i++) {
                    final float v = mYOffset + event.values[i] * mScale[1];
                    vSum += v;
                }
                int k = 0;
                float v = vSum / 3;

                // Direction is +1 when the averaged value rose since the last sample, -1 when it
                // fell, and 0 when it did not change.
                float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
                // A reversal means the previous sample was a turning point: rising after falling
                // marks a minimum (type 0), falling after rising marks a maximum (type 1).
                if (direction == -mLastDirections[k]) {
                    int extType = (direction > 0 ? 0 : 1);
                    mLastExtremes[extType][k] = mLastValues[k];
                    // Swing between this extreme and the latest extreme of the opposite type;
                    // swings of 6 (mLimit) or less never count.
                    float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

                    if (diff > mLimit) {

                        // Accepts a swing only if it is more than two thirds of the previous
                        // swing, the previous swing is more than a third of this one, and the last
                        // accepted extreme was not of the opposite type. Example: diff 10 after 12
                        // passes, since 10 > 8 and 12 > 3.3.
                        boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                        boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                        boolean isNotContra = (mLastMatch != 1 - extType);

                        if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                            long currentTime = System.currentTimeMillis();
                            // Even when accepted, a peak counts as a step only if more than 300 ms
                            // have passed since the last counted step.
                            if (currentTime - lastSensorMillis > 300) {
                                mMyTotalSteps++;
                                stepValueSteps();
                                showCal();
                                circle_progressview.setValue(mMyTotalSteps);
                                lastSensorMillis = currentTime;
                            }
                            // The match is recorded even when the 300 ms gap blocked the count.
                            mLastMatch = extType;

                        } else {
                            // A rejected swing clears the last match, so the next swing is not
                            // barred by isNotContra.
                            mLastMatch = -1;
                        }
                    }
                    // Stored whether or not the swing passed, so the next reversal compares
                    // against the most recent swing.
                    mLastDiff[k] = diff;
                }
                mLastDirections[k] = direction;
                mLastValues[k] = v;
            }
        }

        try {
            // Exposed through DalriTixApp on every event, including events that changed nothing.
            DalriTixApp.TEMP_STEP_COUNT = (long) mMyTotalSteps;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives calories, distance and walking minutes from the step total and height. Weight is
     * only checked for being set and does not enter the formulas.
     */
    private void showCal() {
        try {
            // Leaves the three labels as they are while weight, height or steps is 0.
            if (mMyweight == 0 || mMyheight == 0 || mMyTotalSteps == 0) {
                return;
            }

            // Example for height 170 and 3000 steps: kcal = 3000 / 30 = 100, stride = 170 - 100 =
            // 70 cm, meters = 70 * 3000 / 100 = 2100, minutes = 2100 / 4000 * 60 = 31.5, cast to
            // 31.
            int mMyKcal = mMyTotalSteps / 30;

            // 총 미터
            int mMyMeter = ((mMyheight - 100) * mMyTotalSteps) / 100;

            // 총 분
            int mMyMin = (int) (mMyMeter / 4000.0 * 60);

            // Meters are 0 when height is 100 or when stride times steps is under 100; the labels
            // then stay hidden.
            if (mMyMeter == 0) {
                return;
            }
            tv_main_kcal.setVisibility(View.VISIBLE);
            tv_main_meter.setVisibility(View.VISIBLE);
            tv_main_min.setVisibility(View.VISIBLE);
            tv_main_kcal.setText(String.valueOf(mMyKcal) + "\n" + getString(R.string.kcal));

            // Below 1000 the distance shows in whole meters; from 1000 on it shows kilometres with
            // one decimal, e.g. 2100 becomes 2.1 km.
            if (mMyMeter < 1000) {
                tv_main_meter.setText(String.valueOf(mMyMeter) + "\nm");
            } else {
                double mMyMeterK = mMyMeter / (double) 1000;
                tv_main_meter.setText(String.format("%.1f", mMyMeterK) + "\nkm");
            }

            tv_main_min.setText(String.valueOf(mMyMin) + "\n" + getString(R.string.min));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a winner-list request on the application's request queue. A non-null "result" array
     * is parsed, stamped with the current time in seconds and shown through setWinnerBanner; a
     * response with a null "result" hides the banner.
     */
    private void getLottoWinnerList() {
        JsonObjectRequest winnerListJsonObjectRequest = RestClient.getLottoWinnerList(new ResponseHandler() {
            @Override
            public void handleResponse(JSONObject response) {
                try {
                    if (!response.isNull("result")) {
                        JSONArray resultArray = response.getJSONArray("result");
                        ArrayList<Winner> mainWinnerList = ResponseParser.parseLottoWinnerList(resultArray);
                        // This stamp is what setOnResumeValue compares against for its 600-second
                        // refresh rule.
                        DalriTixApp.MAIN_WINNER_LIST_LAST_TIME = System.currentTimeMillis() / 1000;
                        setWinnerBanner(mainWinnerList);
                    } else {
                        rl_realtime_winner_info_layout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((DalriTixApp) getActivity().getApplication()).requestQueue().add(winnerListJsonObjectRequest);
    }

    /**
     * Every listed view starts a separate activity, and after the switch the slide-in-bottom
     * transition is applied for all of them.
     */
    @OnClick({R.id.rl_menu_freecash_btn, R.id.rl_menu_shop_btn, R.id.rl_menu_friend_btn, R.id.rl_menu_watch_btn, R.id.rl_menu_raffle_btn, R.id.rl_menu_game_btn, R.id.rl_realtime_winner_info_layout, R.id.li_my_cash, R.id.tv_my_coupon})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_menu_freecash_btn:
                //『프리캐시』
                Intent freeintent = new Intent(getActivity(), FreeCashAdActivity.class);
                startActivity(freeintent);
                break;
            case R.id.rl_menu_shop_btn:
                //『쇼핑』
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_menu_friend_btn:
                //『친구추가』
                boolean isfirendEvent = SP.getInstance().getBoolean("FRIEND_EVENT", true);
                if (isfirendEvent) {
                    Intent friendInviteIntent = new Intent(getActivity(), FriendInviteActivity.class);
                    startActivity(friendInviteIntent);

                    SP.getInstance().put("FRIEND_EVENT_CLICK", true, false);
                    rl_menu_friend_btn.setBackgroundResource(R.drawable.selector_home_menu_btn);
                    iv_invite_new_ribbon.setVisibility(View.GONE);
                } else {
                    Intent viralintent = new Intent(getActivity(), ViralActivity.class);
                    startActivity(viralintent);

                    SP.getInstance().put("FRIEND_EVENT_CLICK", true, false);
                    rl_menu_friend_btn.setBackgroundResource(R.drawable.selector_home_menu_btn);
                    iv_invite_new_ribbon.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_menu_game_btn:
                //『게임』
                String movi_game_url = SP.getInstance().getString("MOVI_GAME_URL", null);
                if (TextUtils.isEmpty(movi_game_url)) {
                    Intent gameIntent = new Intent(getActivity(), GameMainActivity.class);
                    startActivity(gameIntent);
                } else {
                    Intent gameIntent = new Intent(getActivity(), MoviGameWebViewActivity.class);
                    startActivity(gameIntent);
                }
                break;


            case R.id.rl_menu_watch_btn:   //캐시밴드
                Intent cashBandIntent = new Intent(getActivity(), CashBandMainActivity.class);
                startActivity(cashBandIntent);
                break;

            case R.id.rl_menu_raffle_btn:   //『래플』
                Intent raffleIntent = new Intent(getActivity(), LottoActivity.class);
                startActivity(raffleIntent);
                break;

            case R.id.rl_realtime_winner_info_layout:
                Intent winnerListIntent = new Intent(getActivity(), LottoWinnerListActivity.class);
                startActivity(winnerListIntent);
                break;
            case R.id.li_my_cash:           //캐시 내역
                Intent moneyIntent = new Intent(getActivity(), MyCashHistoryActivity.class);
                startActivity(moneyIntent);
                break;

            case R.id.tv_my_coupon:         //쿠폰 내역
                Intent couponIntent = new Intent(getActivity(), CouponActivity.class);
                startActivity(couponIntent);
                break;

            default:
                break;
        }
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    /**
     * Shows the first winner at once and schedules one runnable per remaining winner at 5 s
     * intervals. Each runnable plays lotto_winner_ani and swaps in its winner when the animation
     * ends. With 3 winners: winner 0 now, winner 1 at 5 s, winner 2 at 10 s, then a restart
     * message at 15 s. A single-winner list schedules nothing, so it never rotates.
     */
    private void setWinnerBanner(final ArrayList<Winner> winnerUserList) {
        try {
            // Created before the empty check, so an empty list still replaces the handler that
            // earlier posts went to.
            mAnimationHandler = new Handler();
            if (winnerUserList == null || winnerUserList.size() == 0) {
                rl_realtime_winner_info_layout.setVisibility(View.GONE);
                return;
            }
            rl_realtime_winner_info_layout.setVisibility(View.VISIBLE);
            DalriTixMainActivity.mLottoWinnerList = winnerUserList;
            // Stored as the shared cache that setOnResumeValue and mAnimationEndHandler reuse, and
            // only when non-empty.
            DateTime dateTime = new DateTime(winnerUserList.get(0).created);
            String reDate = Utils.getAgoString(getActivity(), dateTime);
            tv_lotto_winner_time.setText(reDate);
            String imageUrl = winnerUserList.get(0).imageUrl;

            // Image values starting with "http" are loaded as given; any other value is resolved
            // through ImageUrlCache first.
            if (imageUrl.startsWith("http")) {
                Picasso.with(getActivity())
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_placeholder_01)
                        .into(iv_lotto_winner_item_image);
            } else {
                Picasso.with(getActivity())
                        .load(ImageUrlCache.getInstance().getImageUrl(imageUrl))
                        .placeholder(R.drawable.ic_placeholder_01)
                        .into(iv_lotto_winner_item_image);
            }
            // Replaces the literal "%s" in lotto_winner with the nickname, or with an empty string
            // when the nickname is null.
            tv_lotto_winner_msg.setText(getString(R.string.lotto_winner).replace("%s", winnerUserList.get(0).nickname != null ? winnerUserList.get(0).nickname : ""));

            // Counts the first entry as shown; each animation end adds one until the count equals
            // the list size minus one.
            ANMATION_COUNT++;
            // Each runnable captures its own final Winner, but mAnimationRunnable only keeps the
            // last one created; cancelling relies on clearing the whole handler.
            for (int i = 1; i < winnerUserList.size(); i++) {

                final Winner winner = winnerUserList.get(i);
                mAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.lotto_winner_ani);
                                        rl_realtime_winner_info.startAnimation(animation);
                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                DateTime dateTime = new DateTime(winner.created);
                                                String reDate = Utils.getAgoString(getActivity(), dateTime);
                                                tv_lotto_winner_time.setText(reDate);

                                                String imageUrl = winner.imageUrl;

                                                if (imageUrl.startsWith("http")) {
                                                    Picasso.with(getActivity())
                                                            .load(imageUrl)
                                                            .placeholder(R.drawable.ic_placeholder_01)
                                                            .into(iv_lotto_winner_item_image);
                                                } else {
                                                    Picasso.with(getActivity())
                                                            .load(ImageUrlCache.getInstance().getImageUrl(imageUrl))
                                                            .placeholder(R.drawable.ic_placeholder_01)
                                                            .into(iv_lotto_winner_item_image);
                                                }
                                                // Replaces an empty or null nickname with three
                                                // spaces, changing the Winner object in the shared
                                                // list.
                                                if (TextUtils.isEmpty(winner.nickname)) {
                                                    winner.nickname = "   ";
                                                }
                                                tv_lotto_winner_msg.setText(getString(R.string.lotto_winner).replace("%s", winner.nickname));
                                                // Runs when the last entry has been shown: after a
                                                // further 5 s, message 9000 starts a new cycle.
                                                // Earlier ends only advance the count.
                                                if (ANMATION_COUNT == winnerUserList.size() - 1) {
                                                    mAnimationEndHandler.sendEmptyMessageDelayed(9000, 5000);
                                                } else {
                                                    ANMATION_COUNT++;
                                                }
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Delays are measured from this call, so winner i appears about 5000 * i ms later
                // plus the animation length.
                mAnimationHandler.postDelayed(mAnimationRunnable, (5000) * i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the banner cycle when message 9000 arrives. It is created during construction
     * without an explicit looper, so it handles messages on the thread that built the fragment.
     */
    Handler mAnimationEndHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 9000:
                    // Restarts only when a rotation runnable was ever created, which needs a list
                    // of two or more winners. It clears leftover posts, then reuses the cached
                    // list or fetches a new one when the cache is null or empty.
                    if (mAnimationHandler != null && mAnimationRunnable != null) {
                        ANMATION_COUNT = 0;
                        mAnimationHandler.removeMessages(0);
                        mAnimationHandler.removeCallbacksAndMessages(null);
                        if (DalriTixMainActivity.mLottoWinnerList != null && DalriTixMainActivity.mLottoWinnerList.size() != 0) {
                            setWinnerBanner(DalriTixMainActivity.mLottoWinnerList);
                        } else {
                            getLottoWinnerList();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Loads the lock-screen background, resized and centre-cropped to the full display size. With
     * no stored path, built-in background 0 is used. A path of "re_" and digits names a built-in
     * background by number. Any other path is loaded through ImageUrlCache, with wallpaper_01 as
     * placeholder and error image.
     */
    public void setBackgroundImage() {
        // The display size is used as the resize target, so centre-crop fills the whole screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        String currentBackground = SP.getInstance().getString("LOCKSCREEN_BACKGROUND_PATH", null);

        if (TextUtils.isEmpty(currentBackground)) {
            Picasso.with(getContext())
                    .load(Utils.getBackgroundImage(0))
                    .resize(width, height)
                    .centerCrop()
                    .into(iv_main_background);
        } else {
            if (currentBackground.matches("re_\\d+")) {
                // Strips the prefix, so "re_3" gives key 3; a digit string beyond the int range
                // makes Integer.valueOf throw NumberFormatException.
                int getBackgroundKey = Integer.valueOf(currentBackground.replace("re_", ""));
                Picasso.with(getContext())
                        .load(Utils.getBackgroundImage(getBackgroundKey))
                        .resize(width, height)
                        .centerCrop()
                        .into(iv_main_background);
            } else {
                Picasso.with(getContext())
                        .load(ImageUrlCache.getInstance().getImageUrl(currentBackground))
                        .resize(width, height)
                        .centerCrop()
                        .error(R.drawable.wallpaper_01)
                        .placeholder(R.drawable.wallpaper_01)
                        .into(iv_main_background);
            }
        }
    }

    /**
     * Opens CommonShareDialog with the REF_MAIN reference and the cover base layout as its view
     * argument.
     */
    public void shareMyStep() {
        new CommonShareDialog(getActivity(), CommonShareDialog.REF_MAIN, rl_cover_base_layout).show();
    }

}
