/*
 * Runs as a sticky foreground service that counts steps, keeps a step-progress notification
 * current, opens a lock screen activity when the screen turns off, and sends step totals to a
 * server. onCreate registers the screen and phone-state receivers and one sensor listener: the
 * hardware step counter when the device reports one on API 19+, otherwise the accelerometer with
 * peak detection. onStartCommand then promotes the service to the foreground. Each sensor event
 * adds to the "steps" preference through StepsDBHelper, starts an upload once 1000 steps are
 * pending or an hour has passed since the last successful upload, and rebuilds the notification.
 * uploadSteps resets the daily preference counters when the day changes. The phone-state receiver
 * sets callState, which blocks the lock screen during calls.
 */
package com.dalritix.dalritix.lockscreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.DalriTixMainActivity;
import com.dalritix.dalritix.R;
import com.dalritix.dalritix.activity.SplashActivity;
import com.dalritix.dalritix.util.FeedbackDialog;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.HarvestedReportDBHelper;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.RestClient;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class LockScreenService extends Service implements SensorEventListener {
    /**
     * Decides which branch of onSensorChanged runs; it is set to true only on API 19+ when the
     * package manager reports the step-counter feature.
     */
    private boolean hasStepSensor = false;

    private SharedPreferences pref;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver phoneStateReceiver;

    private SensorManager sm;
    private Sensor stepCounterSensor;

    private TelephonyManager tm;
    /**
     * Read by LockScreenReceiver so the lock screen is not launched while a call is active.
     */
    private boolean callState = false; // true : offhook or ringining, false : idle

    /**
     * With the hardware counter this holds the last raw cumulative sensor value and serves as the
     * baseline for deltas; with the accelerometer it holds the day total re-read from preferences.
     * In both modes it is copied to DalriTixApp.TEMP_STEP_COUNT after every event.
     */
    public static int steps = 0;
    /**
     * Steps counted since the last successful upload; only the upload response handler sets it
     * back to 0.
     */
    public static int stepDiff = 0;
    /**
     * Time of the last successful upload. Its starting value of 0 means the first positive
     * stepDiff already exceeds the one-hour gap, so an upload starts at once.
     */
    public static long lastMillis = 0L;
    public static long lastScreenOff = 0L;
    public static long screenOffOnDiff = 0L;
    private int height = 0;

    /**
     * Delay in milliseconds before the lock screen intent is sent when LOCKSCREEN_LAZY_OPEN is
     * set.
     */
    private static final int LAZY_TIME = 800;

    /**
     * Minimum peak-to-valley amplitude, in the scaled units built in onCreate, for a swing to
     * count as a step.
     */
    private float mLimit = 6f;
    private float[] mLastValues = new float[3 * 2];
    private float mYOffset;
    private float[] mScale = new float[2];
    private float[] mLastDirections = new float[3 * 2];
    private float[][] mLastExtremes = {new float[3 * 2], new float[3 * 2]};
    private float[] mLastDiff = new float[3 * 2];
    /**
     * Extreme type (0 valley, 1 peak) of the last accepted step, or -1 after a rejected swing; a
     * step whose extreme is the opposite of this value is rejected.
     */
    private int mLastMatch = -1;
    /**
     * Time of the last counted accelerometer step, used for the 300 ms debounce.
     */
    private long lastSensorMillis = 0L;

    private static StepsDBHelper mStepsDBHelper = null;

    public LockScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // lock screen broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new LockScreenReceiver();
        registerReceiver(screenReceiver, intentFilter);

        PackageManager pm = getPackageManager();
        // api19 이상 체크
        if (Build.VERSION.SDK_INT >= 19)
            hasStepSensor = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);

        // 걸음 센서 지원 여부 기록
        try{
            Bundle payload = new Bundle();
            if (hasStepSensor) {
                FirebaseAnalytics.getInstance(this).logEvent("step_sensor_new", payload);
            }else{
                FirebaseAnalytics.getInstance(this).logEvent("step_sensor_old", payload);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (hasStepSensor && Build.VERSION.SDK_INT >= 19) {
            stepCounterSensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            sm.registerListener(this, stepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            stepCounterSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sm.registerListener(this, stepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST);
            // 가속도 센서 보정용 기준 높이
            float h = 480;
            // With h = 480 the offset is 240 and mScale[1] = -(240 / MAGNETIC_FIELD_EARTH_MAX) =
            // -4, so each axis reading a maps to 240 - 4a.
            mYOffset = h * 0.5f;
            mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
            mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
        }

        // phone state broadcast receiver
        // 통화 상태 확인 리시버
        phoneStateReceiver = new PhoneStateReceiver();
        IntentFilter phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The phone-state receiver is registered after the sensor setup, so until its first
        // broadcast callState stays false and the lock screen is allowed.
        registerReceiver(phoneStateReceiver, phoneFilter);

    }

    @Override
    public void onDestroy() {
        // Each receiver and the sensor listener is released only if it was created, so a partly
        // completed onCreate does not make unregister throw.
        if(screenReceiver != null){
            unregisterReceiver(screenReceiver);
        }

        if(phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }

        if(stepCounterSensor != null){
            sm.unregisterListener(this, stepCounterSensor);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Locks on the service so the harvest reset, the preference reads and the step updates of
        // one event finish before the next event starts.
        synchronized (this) {
            Sensor sensor = event.sensor;
            float[] values = event.values;
            int type = sensor.getType();
            // The DB helper is created lazily and shared through DalriTixApp.
            if (DalriTixApp.StepsDBHelper == null)
                DalriTixApp.StepsDBHelper = new StepsDBHelper(this, null);
            // Every event takes the shared helper from DalriTixApp and creates it first if it is
            // still null.
            mStepsDBHelper = DalriTixApp.StepsDBHelper;

            int localsteps = pref.getInt("steps", 0);
            // Example: with "steps" at 95 and LOCKSCREEN_HARVESTED_STEPS at 120, the pair is
            // logged to HarvestedReportDBHelper and both harvest keys become 0. The condition
            // stays false until the harvested count reaches 100 again.
            if (localsteps >= 90 && pref.getInt("LOCKSCREEN_HARVESTED_STEPS", 0) >= 100) {
                // harvest 리셋,
                HarvestedReportDBHelper helper = new HarvestedReportDBHelper(this, null);
                helper.insertStep(localsteps, pref.getInt("LOCKSCREEN_HARVESTED_STEPS", -1), -1, "LockScreenCenterFragment harvestedSteps reset!!!");
                Utils.LOG("#### harvestedSteps 초기화");
                Crashlytics.log("LockScreenCenterFragment harvestedSteps reset!!!");

                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("LOCKSCREEN_HARVESTED_STEPS", 0); // 리셋
                editor.putInt("CURRENT_WATCH_HARVEST_STEPS", 0); // 리셋
                // commit writes synchronously, so the zeroed keys are already stored before the
                // step handling below runs.
                editor.commit();
            }

            if (!hasStepSensor) {
                if (type == Sensor.TYPE_ACCELEROMETER) {
                    float value = 0f;
                    for (int i = 0; i < 3; i++) {
                        // Example: at rest with gravity on the z axis, values (0, 0, 9.8) map to
                        // 240, 240 and 200.8, which average to about 226.9.
                        value += (mYOffset + (event.values[i] * mScale[1]));
                    }
                    value /= 3;

                    // The direction is +1 while the averaged signal rises, -1 while it falls and 0
                    // when it is flat.
                    int direction = (value > mLastValues[0] ? 1 : (value < mLastValues[0] ? -1 : 0));
                    // A reversal means the previous sample was an extreme. Rising now marks a
                    // valley, stored in slot 0; falling now marks a peak, stored in slot 1.
                    if (direction == -mLastDirections[0]) {
                        int extType = (direction > 0 ? 0 : 1);
                        mLastExtremes[extType][0] = mLastValues[0];
                        // Amplitude between this extreme and the most recent extreme of the
                        // opposite kind.
                        float diff = Math.abs(mLastExtremes[extType][0] - mLastExtremes[1 - extType][0]);
                        if (diff > mLimit) {
                            // Example: with a previous diff of 9 and a new diff of 8, 8 > 6 and 9
                            // > 2.67, so the step is accepted unless it contradicts mLastMatch.
                            boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[0] * 2 / 3);
                            boolean isPreviousLargeEnough = mLastDiff[0] > (diff / 3);
                            boolean isNotContra = (mLastMatch != 1 - extType);

                            if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
                                long stepTime = System.currentTimeMillis();
                                // The 300 ms debounce caps counting at about three steps per
                                // second.
                                if (stepTime - lastSensorMillis > 300L) {
                                    // The total is re-read from preferences because uploadSteps
                                    // can reset "steps" to 0. This class itself only ever writes 0
                                    // to that key, so the running total depends on what
                                    // updateLocalDbStep stores.
                                    steps = pref.getInt("steps", 0);
                                    steps++;
                                    // The first argument is the number of new steps and the third
                                    // is the new total, as in the step-counter call below; this
                                    // branch passes 2 as the second argument where that call
                                    // passes 1.
                                    mStepsDBHelper.updateLocalDbStep(1, 2, steps, pref);
                                    stepDiff++;
                                    // An upload starts at 1000 pending steps, or with any pending
                                    // steps once more than 3,600,000 ms have passed since the last
                                    // successful upload. stepDiff is cleared only on success, so
                                    // after a failure each later step tries again.
                                    if (stepDiff >= 1000) {
                                        uploadSteps(steps);
                                    } else if (stepDiff > 0) {
                                        if ((System.currentTimeMillis() - lastMillis) > 1000 * 60 * 60) {
                                            uploadSteps(steps);
                                        }
                                    }
                                    updateNotification(steps);

                                    lastSensorMillis = stepTime;
                                }
                                // Remembering the accepted extreme type lets the isNotContra check
                                // reject the next swing if it ends on the opposite kind of
                                // extreme.
                                mLastMatch = extType;
                            } else {
                                mLastMatch = -1;
                            }
                        }
                        // The amplitude is stored at every reversal, accepted or not, and becomes
                        // the reference for the next comparison.
                        mLastDiff[0] = diff;
                    }
                    mLastDirections[0] = direction;
                    mLastValues[0] = value;
                }
            } else {
                if (type == Sensor.TYPE_STEP_COUNTER) {
                    // The value becomes -1 when the event carries no values.
                    int stepSensorValue = -1;
                    if (values.length > 0) {
                        stepSensorValue = (int) values[0];
                    }

                    // Because steps is static, it is 0 at process start and after the date-change
                    // reset in uploadSteps. The current counter value then becomes the baseline,
                    // so the delta is 0 rather than every step since boot. Example: a first
                    // reading of 15230 adds 0; a next reading of 15235 adds 5.
                    if (steps == 0) {
                        // steps 기준값 측정
                        steps = stepSensorValue;
                    }
                    int tempLocalSteps = pref.getInt("steps", 0);

                    // The delta is measured against the previous raw reading, and steps moves to
                    // the new reading before anything else uses it.
                    int changedTempSteps = stepSensorValue - steps;
                    steps = stepSensorValue;
                    tempLocalSteps += changedTempSteps;

                    // Only positive deltas reach the database. A negative delta still lowers
                    // tempLocalSteps and stepDiff.
                    if (changedTempSteps >= 1) {
                        mStepsDBHelper.updateLocalDbStep(changedTempSteps, 1, tempLocalSteps, pref);
                    }

                    stepDiff = stepDiff + changedTempSteps;
                    if (stepDiff >= 1000) {
                        uploadSteps(tempLocalSteps);
                    } else if (stepDiff > 0) {
                        if ((System.currentTimeMillis() - lastMillis) > 1000 * 60 * 60) {
                            uploadSteps(tempLocalSteps);
                        }
                    }
                    // The notification shows the day total, not the raw counter value.
                    updateNotification(tempLocalSteps);

                }
            }
            try {
                // In step-counter mode this is the raw sensor value; in accelerometer mode it is
                // the day total.
                DalriTixApp.TEMP_STEP_COUNT = (long) steps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: 시스템에 의해 종료되면 다시 실행되며 이때 Intent 는 null 이다.
        startFg();
        // Receivers are registered here only when the system restarts the sticky service with a
        // null intent and onCreate has not already registered them.
        if (null == intent && screenReceiver == null && phoneStateReceiver == null) {
            // This block runs only on a null intent with both receiver fields still null. It
            // registers the same screen and phone-state filters as onCreate.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new LockScreenReceiver();
            registerReceiver(screenReceiver, intentFilter);

            // phone state broadcast receiver
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver, phoneFilter);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // a null intent.
        return START_STICKY;
    }

    private class LockScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen events are ignored entirely while callState is true, so lastScreenOff and
            // screenOffOnDiff are not updated during calls.
            if (!callState) {
                String action = intent.getAction();
                if (action != null && action.equals(Intent.ACTION_SCREEN_OFF)) {
                    lastScreenOff = new DateTime().getMillis();
                    // LOCKSCREEN_OFF_DATETIME of -1 disables the lock screen, 0 or a time already
                    // passed enables it, and a future time postpones it until then.
                    long disableDelay = pref.getLong("LOCKSCREEN_OFF_DATETIME", 0);
                    if (disableDelay != -1) {
                        if (disableDelay == 0L || disableDelay <= new DateTime().getMillis()) {
                            startLockScreenAct(context);
                        }
                    }

                } else if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
                    // Elapsed milliseconds between the last recorded screen-off and this
                    // screen-on.
                    screenOffOnDiff = new DateTime().getMillis() - lastScreenOff;
                }
            }
        }
    }

    private void startLockScreenAct(Context context) {
        boolean lazyOpen = pref.getBoolean("LOCKSCREEN_LAZY_OPEN", false);
        // 무조건 true
        pref.edit().putBoolean("SETTINGS_SHOW_ON_LOCKSCREEN", true).apply();
        Intent newIntent = null;
        // API 19 and below use LockScreenActivity19, newer versions use LockScreenActivity.
        if (Build.VERSION.SDK_INT <= 19) {
            newIntent = new Intent(context, LockScreenActivity19.class);
        } else {
            newIntent = new Intent(context, LockScreenActivity.class);
        }

        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent, 0);

        if (lazyOpen) {
            // new Handler() binds to the current thread's Looper; a receiver registered without a
            // handler runs on the main thread, so the delayed send is posted there.
            Handler hr = new Handler();
            hr.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        pendingIntent.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, LAZY_TIME);
        } else {
            try {
                pendingIntent.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 전화 상태 검사
            try {
                // A null action or a missing EXTRA_STATE throws inside the try, and the exception
                // is swallowed with callState left unchanged.
                if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

                    String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                    if (extraState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) { // 통화시
                        callState = true;
                    } else if (extraState.equals(TelephonyManager.EXTRA_STATE_RINGING)) { // 전화가 올 때
                        callState = true;
                    } else if (extraState.equals(TelephonyManager.EXTRA_STATE_IDLE)) { // 통화 종료시
                        callState = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateNotification(int _step) {
        try {
            NotificationManager mgr = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 2 matches startForeground, so this call replaces the foreground notification
            // instead of adding a second one.
            mgr.notify(2, buildNotification(_step));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public void startFg() {
        // The notification starts from the stored "steps" total; sensor events update it
        // afterwards.
        startForeground(2, buildNotification(pref.getInt("steps", 0)));
    }

    // 현재 사용자의 걸음 수와 미리 입력된 사용자의 키 방정식을 통해 m/meter 값 구하기
    private Notification buildNotification(int _step) {

        int percent = 0;
        int kcal = 0; //100step 3kcal
        int meter = 0;
        int minute = 0;

        // 빌딩 아이템들
        NotificationCompat.Builder mBuilder = null;

        // The main-activity intent uses request code 0 with FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, DalriTixMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_small)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setWhen(0)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX);

        height = pref.getInt("HEIGHT", 0);
        // Example: HEIGHT 170 and 5000 steps give kcal 166, meter 70 * 5000 / 100 = 3500, minute
        // (int)(3500 / 4000 * 60) = 52 and percent 50. A HEIGHT of 100 or less gives meter <= 0,
        // which selects the prompt layout below.
        kcal = _step / 30;
        meter = (height - 100) * _step / 100;
        minute = ((int) ((double) meter / 4000 * 60));
        percent = ((int) ((double) _step / 10000 * 100));

        // 1000m 이상은 km 로 표시
        String formatMeterStr = null;
        String unit = null;
        // Values under 1000 show in whole metres, and larger ones in km with one decimal: 3500
        // shows as "3.5" km. String.format uses the default locale, so the separator can be a
        // comma.
        if (meter > 0) {
            if (meter < 1000) {
                unit = "m";
                formatMeterStr = String.valueOf(meter);
            } else {
                unit = "km";
                formatMeterStr = String.format("%.1f", (double) meter / 1000);
            }
        }

        // 커스텀 레이아웃 생성
        RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.content_notification);

        // A stored USER_ID and NICKNAME select the feedback link; otherwise the same view becomes
        // a login link that opens SplashActivity.
        if (pref.getString("USER_ID", null) != null && pref.getString("NICKNAME", null) != null) {
            contentView.setTextViewText(R.id.feedback, getString(R.string.feedback));

            // 의견 입력창 띄우기
            Intent feedBackDialog = new Intent(this, FeedbackDialog.class);
            feedBackDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent pendingFeedBackDialog = PendingIntent.getActivity(this, 0, feedBackDialog, PendingIntent.FLAG_ONE_SHOT);
            contentView.setOnClickPendingIntent(R.id.feedback, pendingFeedBackDialog);
        } else {
            contentView.setTextViewText(R.id.feedback, getString(R.string.login));
            // Request code 1 keeps this pending intent apart from the request-code-0 main-activity
            // intent above.
            contentView.setOnClickPendingIntent(R.id.feedback, PendingIntent.getActivity(this, 1, new Intent(this, SplashActivity.class), 0));
        }

        // Opaque ARGB colour applied to the feedback/login text.
        int colorVal = 0xFF5E5050;
        contentView.setTextColor(R.id.feedback, colorVal);

        if (meter > 0) {
            contentView.setViewVisibility(R.id.info, View.VISIBLE);
            contentView.setViewVisibility(R.id.lets, View.GONE);

            contentView.setTextViewText(R.id.steps, String.valueOf(_step));
            contentView.setTextViewText(R.id.meter, formatMeterStr);
            contentView.setTextViewText(R.id.meter_unit, unit);
            contentView.setViewVisibility(R.id.percent, View.VISIBLE);
            contentView.setTextViewText(R.id.percent, String.valueOf(percent) + "%");
            contentView.setTextViewText(R.id.kcal, String.valueOf(kcal));
            contentView.setTextViewText(R.id.min, String.valueOf(minute));

            // Percent is mapped to a ring image in steps of about ten. For example, 50 selects
            // notice_50 and 100 or more selects notice_100.
            if (percent < 5) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_0);
            } else if (percent >= 5 && percent < 15) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_10);
            } else if (percent >= 15 && percent < 25) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_20);
            } else if (percent >= 25 && percent < 35) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_30);
            } else if (percent >= 35 && percent < 45) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_40);
            } else if (percent >= 45 && percent < 55) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_50);
            } else if (percent >= 55 && percent < 65) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_60);
            } else if (percent >= 65 && percent < 75) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_70);
            } else if (percent >= 75 && percent < 85) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_80);
            } else if (percent >= 85 && percent < 99) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_90);
            } else if (percent >= 100) {
                contentView.setImageViewResource(R.id.circle, R.drawable.notice_100);
            }
        } else {
            // When there is no distance to show, the stats block and percent are hidden and the
            // prompt text is shown with the accent icon.
            contentView.setViewVisibility(R.id.info, View.GONE);
            contentView.setViewVisibility(R.id.lets, View.VISIBLE);
            contentView.setViewVisibility(R.id.percent, View.GONE);
            DateTime dateTime = new DateTime();

            if (dateTime.isAfter(dateTime.withTime(4, 0, 0, 0)) && dateTime.isBefore(dateTime.withTime(10, 0, 0, 0))) {
                contentView.setTextViewText(R.id.lets, getString(R.string.ticker_0));
            } else {
                contentView.setTextViewText(R.id.lets, getString(R.string.ticker_0));
            }

            contentView.setImageViewResource(R.id.circle, R.drawable.ic_notification_accent);
        }

        mBuilder.setCustomContentView(contentView);

        // The content intent here is the same main-activity intent already set on the builder.
        return mBuilder.setContentIntent(pendingIntent).build();
    }


    // 걸음수 서버에 업데이트 하기 (날짜가 바뀌면 하루 기록을 초기화)
    private void uploadSteps(int _step) {
        // 수령일이 변하면 한번만 초기화와 함께 전송될 수 있도록 한다.
        String lockHarvestTime = pref.getString("LOCKSCREEN_UNLOCK_DATE", null);
        // Days are compared as yyyyMMdd strings against LOCKSCREEN_UNLOCK_DATE.
        String now = new DateTime().toString("yyyyMMdd");

        // The first upload ever only stores today's date and sends without the reset flag.
        if (lockHarvestTime != null) {
            if (!now.equals(lockHarvestTime)) {
                // On the first upload after the day changes, the total is sent with the init flag,
                // the harvest values are logged with the "#s-us" tag, and the daily preference
                // counters are cleared.
                uploadStepsReal(_step, true); // 수령했던 부분 리셋

                HarvestedReportDBHelper helper = new HarvestedReportDBHelper(this, null);
                helper.insertStep(
                        steps,
                        pref.getInt("LOCKSCREEN_HARVESTED_STEPS", -1),
                        pref.getInt("CURRENT_WATCH_HARVEST_STEPS", -1),
                        "#s-us");
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("LOCKSCREEN_HARVESTED_STEPS", 0); // 리셋
                editor.putInt("CURRENT_WATCH_HARVEST_STEPS", 0); // 리셋
                editor.putInt("steps", 0);
                editor.putInt("LOCKSCREEN_SHOW_AD_COUNT", 0);
                editor.putString("LOCKSCREEN_UNLOCK_DATE", now);
                editor.putBoolean("GAME_NOTCIE_TODAY_CHECK", false);
                editor.putInt("CASHBAND_TOTAL_STEPS", 0);
                editor.commit();
                updateNotification(0);
                // Zeroing steps also makes the next step-counter event take a fresh baseline
                // instead of counting the old reading.
                steps = 0;
            } else {
                uploadStepsReal(_step, false);
            }
        } else {
            pref.edit().putString("LOCKSCREEN_UNLOCK_DATE", now).apply();
            uploadStepsReal(_step, false);
        }
    }

    private void uploadStepsReal(int _step, boolean _init) {
        // Totals below 0 or above 400000 are dropped without a request, so stepDiff and lastMillis
        // stay unchanged.
        if (_step < 0 || _step > 400000) {
            return;
        }
        // The request goes on the application's shared Volley queue, and the handler runs when the
        // response arrives.
        JsonObjectRequest serviceRequest = RestClient.updateSteps(
                _step,
                _init,
                new ResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject payload) {
                        // Only a non-null response without an "error" key counts as success and
                        // clears stepDiff and refreshes lastMillis; any other response leaves the
                        // steps pending for the next trigger.
                        if (payload == null || payload.has("error"))
                            return;
                        else {
                            stepDiff = 0;
                            lastMillis = System.currentTimeMillis();
                        }
                    }
                });
        ((DalriTixApp) getApplication()).requestQueue().add(serviceRequest);
    }
}
