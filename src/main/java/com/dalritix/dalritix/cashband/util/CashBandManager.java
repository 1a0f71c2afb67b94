/*
 * Bridges the app and a paired wristband by sending commands to it and routing its replies back to
 * the screens that asked. Most public methods build a command byte array through the shared
 * WristBandDevice and queue it with requestBandTask; a few call the device directly instead.
 * Replies arrive asynchronously in the overridden getData, which switches on the command code,
 * converts the library result to an app model through a Gson toJson round trip, and hands it to
 * the listener that the requesting method stored in a field. Each kind of request has a single
 * listener slot, so a listener must be stored before its reply arrives, and a newer request of the
 * same kind replaces the older one. Other methods push stored preferences (display flags,
 * vibration, sedentary reminder, weather) to the band.
 */
package com.dalritix.dalritix.cashband.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalritix.dalritix.DalriTixApp;
import com.dalritix.dalritix.model.BandAlarm;
import com.dalritix.dalritix.model.BandHeart;
import com.dalritix.dalritix.model.BandInfo;
import com.dalritix.dalritix.model.BandSleep;
import com.dalritix.dalritix.model.VibrateMode;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.BandDBHelper;
import com.dalritix.dalritix.util.network.ResponseHandler;
import com.dalritix.dalritix.util.network.ResponseParser;
import com.dalritix.dalritix.util.network.RestClient;
import com.dalritix.dalritix.util.network.model.Weather;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.zeroner.android_zeroner_ble.bluetooth.BluetoothDataParseBiz;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;
import com.zeroner.android_zeroner_ble.bluetooth.task.NewAgreementBackgroundThreadManager;
import com.zeroner.android_zeroner_ble.bluetooth.task.WriteOneDataTask;
import com.zeroner.android_zeroner_ble.model.Alerm;
import com.zeroner.android_zeroner_ble.model.CurrData_0x29;
import com.zeroner.android_zeroner_ble.model.DeviceSetting;
import com.zeroner.android_zeroner_ble.model.FMdeviceInfo;
import com.zeroner.android_zeroner_ble.model.KeyModel;
import com.zeroner.android_zeroner_ble.model.Power;
import com.zeroner.android_zeroner_ble.model.Result;
import com.zeroner.android_zeroner_ble.model.ScheduleResult;
import com.zeroner.android_zeroner_ble.model.SedentaryInfo;
import com.zeroner.android_zeroner_ble.model.SportType;
import com.zeroner.android_zeroner_ble.model.TB_v3_heartRate_data_hours;
import com.zeroner.android_zeroner_ble.model.TB_v3_sleep_data;
import com.zeroner.android_zeroner_ble.model.TB_v3_sport_data;
import com.zeroner.android_zeroner_ble.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclassing BluetoothDataParseBiz lets the constructor register this object as the device's
 * callback handler; every overridden callback calls super first and then adds its own handling.
 */
public class CashBandManager extends BluetoothDataParseBiz {

    /**
     * Heart-rate command codes compared with getData's first argument; CMD_HEARTRATE_DATA_HOUR is
     * the only one with a case there.
     */
    public static final int CMD_HEARTRATE_DATA_HOUR		= 0x53;
    public static final int CMD_HEARTRATE_DATA			= 0x51;//读取心率数据
    public static final int CMD_SETTING_HEARTRATE_PARAMS= 0x50;//设置心率测量参数


    /**
     * Reply codes that getData switches on; a code without a case there, such as
     * CMD_QUIET_MODE_INFO, falls through the switch and the reply is ignored.
     */
    public static final int CMD_DEVICE_MESSAGE = 0;		        //发送设备固件信息的通知
    public static final int CMD_ARLAM_INFO = 0x15;              //发送闹钟信息通知
    public static final int CMD_QUIET_MODE_INFO = 0x06;         //发送设备睡眠时段信息通知
    public static final int CMD_SEGMENT_DATA = 0x28;            //发送运动历史数据的通知，发送多个数据
    public static final int CMD_MANUAL_MODE_CONTROL = 0x40;     //键控模式
    public static final int CMD_DEVICE_SETTINGS = 0x19;         //设备的相关设置信息
    public static final int CMD_DEVICE_SURPORT = 0x1A;          //设备支持的运动类型
    public static final int CMD_SCHEDULE = 0x1D;                //schedule 信息
    public static final int CMD_SCHEDULE_INFO = 0x1E;           //schedule 信息
    public static final int BAND_BATTERY_DATA = 0x01;           //电池数据
    public static final int BAND_USER_INFO = 0x21;              //用户信息
    public static final int BAND_PEDOMETER_DATA = 0x17;         //久坐提醒信息
    /**
     * Weekday masks: each sets the top bit plus one lower bit (Sunday bit 0, Saturday bit 1, and
     * so on up to Monday bit 6), and BAND_ALARM_ALL sets all eight bits; none of them is
     * referenced elsewhere in this class.
     */
    public static final int BAND_ALARM_SUN = 0x81;  			// 日
    public static final int BAND_ALARM_MON = 0xC0;  			// 1
    public static final int BAND_ALARM_TOU = 0xA0;  			// 2
    public static final int BAND_ALARM_WED = 0x90;  			// 3
    public static final int BAND_ALARM_THU = 0x88;  			// 4
    public static final int BAND_ALARM_FRI = 0x84;  			// 5
    public static final int BAND_ALARM_SAR = 0x82;  			// 6
    public static final int BAND_ALARM_ALL = 0xFF;  			// 全部
    public static final int BAND_DAILY_DATA = 0x29;

    //스포츠 모드
    public static final int SPORT_MODE_BADMINTON = 0x80;        //羽毛球
    /**
     * Sport codes from 0x80 to 0x8F, one value each; AEROBICS takes 0x8F although it is listed
     * before DANCE and PLANK.
     */
    public static final int SPORT_MODE_BASKETBALL = 0x81;       //篮球比赛
    public static final int SPORT_MODE_FOOTBALL = 0x82;         //足球比赛
    public static final int SPORT_MODE_SWIMMING = 0x83;         //游泳
    public static final int SPORT_MODE_VOLLEYBALL = 0x84;       //排球比赛
    public static final int SPORT_MODE_TABLETENNIS = 0x85;      //乒乓球比赛
    public static final int SPORT_MODE_BOWLING = 0x86;          //保龄球
    public static final int SPORT_MODE_TENNIS = 0x87;           //网球比赛
    public static final int SPORT_MODE_BIKE = 0x88;             //自行车
    public static final int SPORT_MODE_SKI = 0x89;              //滑雪
    public static final int SPORT_MODE_SKATE = 0x8A;            //滑冰
    public static final int SPORT_MODE_ROCKCLIMBING = 0x8B;    //攀岩比赛
    public static final int SPORT_MODE_FITNESS = 0x8C;          //健身
    public static final int SPORT_MODE_AEROBICS = 0x8F;         //健美操比赛
    public static final int SPORT_MODE_DANCE = 0x8D;            //舞蹈比赛
    public static final int SPORT_MODE_PLANK = 0x8E;            //平板

    /**
     * These two sport codes sit below the 0x80 range used by the list above.
     */
    public static final int SPORT_MODE_CLIMBING = 0x05;           //爬楼梯
    public static final int SPORT_MODE_ROPESKIPPING = 0x04;       //跳绳
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Shared instance returned by WristBandDevice.getInstance; the constructor makes this manager
     * its callback handler.
     */
    private WristBandDevice mDevice;
    private BandDBHelper mBandDBHelper;
    private Context mContext;

    /**
     * Each listener is stored by the method that sends the matching request and read in getData
     * when that reply arrives; the battery, user info, daily data, firmware and sleep listeners
     * are called there without a null check, so they must be set first.
     */
    private OnFinishListener mOnScheduleClearFinishListener;
    private OnFinishListener mOnScheduleWriteFinishListener;
    private OnDeviceConnectListener mOnDeviceConnectListener;
    private OnCameraCaptureListener mOnCameraCaptureListener;
    private OnRefreshFinishListener mOnSleepDataListener;
    private OnRefreshFinishListener mBatteryListener;
    private OnRefreshFinishListener mHeartRateListener;
    private OnRefreshFinishListener mUserInfoListener;
    private OnRefreshFinishListener mDailyDataListener;
    private OnRefreshFinishListener mOnFirmwareListener;
    private OnAlarmListFinishListener mOnAlarmListFinishListener;
    private OnAlarmSingleFinishListener mOnAlarmSingleFinishListener;
    /**
     * Collects alarm replies between getAlarm and the reply for slot 5; it stays null until the
     * first getAlarm, so earlier alarm replies are dropped.
     */
    private ArrayList<BandAlarm> mAlarmList;
    /**
     * One object accumulates battery, user info, daily data and heart data, and that same instance
     * is passed to every OnRefreshFinishListener, so each callback also sees the fields filled by
     * earlier replies.
     */
    private BandInfo mBandInfo;



    /**
     * Set by get3BVersion and cleared by the first sleep segment; the 5-second timer reports an
     * empty result only while this is still true.
     */
    private boolean mIsSleepDataEmpty = true;
    /**
     * Marks a pending clearAllSchedule so that the next CMD_SCHEDULE reply is reported as its
     * completion, once.
     */
    private boolean mIsScheduleClear = false;
    /**
     * Counts CMD_SCHEDULE replies against the goal set by setWriteScheduleFinishListener; a goal
     * of -1 means no write listener is waiting.
     */
    private int mWriteScheduleCount =0;
    private int mWriteScheduleGoalCount = -1;

    /**
     * Drives the self-repeating selfie command in setWristBandCamera.
     */
    private boolean mCameraOn = false;

    public CashBandManager(Context aContext) {
        super(aContext);
        mContext = aContext;
        mBandInfo = new BandInfo();
        mBandDBHelper = new BandDBHelper(mContext, null, BandDBHelper.DB_VERSION);
        mDevice = WristBandDevice.getInstance(mContext);
        // Registering as callback handler is what routes band replies into getData and the other
        // overrides below.
        mDevice.setCallbackHandler(this);
    }

    /**
     * Sends the cached current temperature to the band, in Fahrenheit when the Celsius preference
     * is off; for example 20.0 becomes 20 * 1.8 + 32 = 68.0 and is sent as 68, and 21.7 °C stays
     * Celsius and is cast down to 21.
     */
    private void displayWeather() {

        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

            // The cache is written by setWeather's response handler; when it is absent getString
            // returns null, constructing the JSONObject throws, and the catch below means nothing
            // is sent.
            Weather weather = ResponseParser.parseWeather(new JSONObject(pref.getString("LOCKSCREEN_WEATHER_JSON", null)));

            boolean selectCelsius = pref.getBoolean("CASHBAND_SETTING_SELECT_TEMP", true);

            double temp = weather.tempNow;

            if (!selectCelsius) {
                temp = temp * 1.8 + 32.0;
            }

            mDevice.writeWeather(0, (int)temp, Utils.skyCodeToBandWeatherCode(weather.skyCode), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads alarm slots 0 to 5; getData appends each reply in arrival order and delivers the list
     * only when the reply with id 5 arrives, so a lost slot-5 reply means the listener is never
     * called.
     */
    public void getAlarm(OnAlarmListFinishListener aListener) {
        mAlarmList = new ArrayList<BandAlarm>();
        mOnAlarmListFinishListener = aListener;

        for (int i = 0; i < 6; i++) {
            requestBandTask(mDevice.readWristBandClock(i));
        }
    }


    public interface OnAlarmSingleFinishListener {
        public void onResult(BandAlarm aAlarm);
    }

    public interface OnAlarmListFinishListener {
        public void onResult(ArrayList<BandAlarm> aAlarmList);
    }

    public interface OnFinishListener {
        public void onFinish();
    }

    public interface OnDeviceConnectListener {
        public void onConnect();
    }

    public interface OnCameraCaptureListener {
        public void onCapture();
    }

    /**
     * Receives the shared mBandInfo, or null on the sleep path, where null only signals that the
     * sync is over.
     */
    public interface OnRefreshFinishListener {
        public void onSuccess(BandInfo aInfo);
    }

    /**
     * Wraps the bytes in a WriteOneDataTask and adds it to the shared background manager, so
     * queued commands go out in call order; methods that call mDevice directly bypass this queue.
     */
    private void requestBandTask(byte[] command) {
        WriteOneDataTask task = new WriteOneDataTask(mContext, command);
        NewAgreementBackgroundThreadManager.getInstance().addTask(task);
    }


    /**
     * Sends the chosen mode as a type-2 pattern with count 1 so the user feels it, labels it on
     * the band with the mode name, then sends the stored message-mode index and count so the band
     * returns to the saved setting.
     */
    public void checkVibrate(VibrateMode mode) {
        ArrayList<Map<String, Integer>> list = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        map.put("index", mode.modeIndex);
        map.put("number", 1);
        map.put("type", 2);
        list.add(map);
        requestBandTask(mDevice.setPhoneStatue(3, 0, 0, list));
        WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, mode.modeName + " 진동 모드");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        int index1 = pref.getInt("CASHBAND_VIBRATE_MSG_MODE"
                , 1);

        int number1 = pref.getInt("CASHBAND_VIBRATE_MSG_MODE_COUNT"
                , 1);
        map.put("index", index1);
        map.put("number", number1);
        map.put("type", 2);
        list.add(map);
        requestBandTask(mDevice.setPhoneStatue(3, 0, 0, list));
    }


    /**
     * Sent directly rather than queued; the flag makes the next CMD_SCHEDULE reply call the
     * listener.
     */
    public void clearAllSchedule(OnFinishListener aListener) {
        mOnScheduleClearFinishListener = aListener;
        mIsScheduleClear = true;

        mDevice.clearAllSchedule();
    }

    public void closeAlarm(int id) {
        mDevice.closeAlarm(id);
    }

    @Override
    public void connectStatue(boolean aBoolean) {
        super.connectStatue(aBoolean);
        Log.d(TAG, "connectStatue: " + aBoolean);
    }

    /**
     * Identifies the entry by its start time to the minute, the same fields writeSchedule sends,
     * so seconds in aDateTime play no part.
     */
    public void deleteSchedule(DateTime aDateTime) {
        mDevice.closeSchedule(aDateTime.getYear(), aDateTime.getMonthOfYear()
                              ,aDateTime.getDayOfMonth(), aDateTime.getHourOfDay()
                              ,aDateTime.getMinuteOfHour());
    }

    @Override
    public void discoveredServices(int i) {
        super.discoveredServices(i);
        Log.d(TAG, "discoveredServices: " + i);
        if (mOnDeviceConnectListener != null) {
            mOnDeviceConnectListener.onConnect();
        }
    }


    /**
     * Requests the sleep history and arms a 5-second timer that reports null if no sleep segment
     * has arrived by then; otherwise getData reports completion. new Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one.
     */
    public void get3BVersion(OnRefreshFinishListener aListener) {
        mIsSleepDataEmpty = true;
        mOnSleepDataListener = aListener;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsSleepDataEmpty) {
                    mOnSleepDataListener.onSuccess(null);
                }
            }
        }, 5000);
        requestBandTask(mDevice.setWristBand_3BVersion_Dialydata(1, true, 1));
    }

    public void getBandTimeSync() {
        requestBandTask(mDevice.writeWristBandDateNew());
    }

    public void getBattery(OnRefreshFinishListener aListener) {
        mBatteryListener = aListener;
        requestBandTask(mDevice.getPower());
    }

    public void getDailyData(OnRefreshFinishListener aListener) {
        mDailyDataListener = aListener;
        requestBandTask(mDevice.setWristBand_3BVersion_DialydataCurr(1));
    }

    /**
     * Dispatches each reply by command code; most cases convert the library model with
     * gson.fromJson(result.toJson(), ...), so only fields whose JSON names match the app model are
     * carried over.
     */
    @Override
    public void getData(int i, Result result) {
        super.getData(i, result);

        Gson gson = new Gson();

        // Keeps the shared accumulator non-null before any case writes into it.
        if (mBandInfo == null) {
            mBandInfo = new BandInfo();
        }

        switch (i) {
            case CMD_ARLAM_INFO:
                BandAlarm alarm = gson.fromJson(((Alerm)result).toJson(), BandAlarm.class);
                Log.d(TAG, "Alarm.toJson()" + result.toJson());
                if (mAlarmList != null) {
                    mAlarmList.add(alarm);
                }
                // the last of the six alarm slots has arrived
                if (alarm.id == 5) {
                    if (mOnAlarmListFinishListener != null) {
                        Log.d(TAG, "mOnAlarm ListFinishListener onResult");
                        mOnAlarmListFinishListener.onResult(mAlarmList);
                    }
                }
                break;
            case CMD_DEVICE_MESSAGE:
                // The firmware info is a fresh BandInfo, not merged into mBandInfo.
                BandInfo firmwareInfo = gson.fromJson(((FMdeviceInfo)result).toJson(), BandInfo.class);
                mOnFirmwareListener.onSuccess(firmwareInfo);
                break;
            case CMD_SCHEDULE:
                ScheduleResult schedule = (ScheduleResult)result;
                Log.d(TAG, "schedule.toJson()" + schedule.toJson());
                // A clear reply is reported once, then the flag is reset so later schedule replies
                // don't repeat it.
                if (mIsScheduleClear) {
                    mIsScheduleClear = false;
                    mOnScheduleClearFinishListener.onFinish();
                }
                // A goal of 0 finishes on every schedule reply.
                if (mWriteScheduleGoalCount == 0) {
                    if (mOnScheduleWriteFinishListener != null){
                        mOnScheduleWriteFinishListener.onFinish();
                    }
                }
                else {
                    // Trace with goal 3: the count goes 0, 1, 2, 3 over the first three replies,
                    // and the fourth reply finds 3 == 3, calls the listener, resets to 0 and then
                    // increments to 1. With the default goal of -1 the count only climbs and never
                    // matches. Replies from a clear also count here.
                    Log.d(TAG, "goal count : " + mWriteScheduleGoalCount + " / schedule.count : " + mWriteScheduleCount);
                    if (mWriteScheduleCount == mWriteScheduleGoalCount) {
                        if (mOnScheduleWriteFinishListener != null) {
                            mOnScheduleWriteFinishListener.onFinish();
                            mWriteScheduleCount = 0;
                        }
                    }
                    mWriteScheduleCount++;
                }
                break;

            case CMD_SCHEDULE_INFO:
                ScheduleResult scheduleInfo = (ScheduleResult)result;
                Log.d(TAG, "scheduleInfo.toJson()" + scheduleInfo.toJson());

                break;


            case CMD_DEVICE_SETTINGS:
                DeviceSetting settings = (DeviceSetting)result;
                Log.d(TAG, "deviceSetting toJson: " + settings.toJson());
                break;
            case CMD_DEVICE_SURPORT:
                SportType sportType = (SportType)result;
                Log.d(TAG, "sportType toJson: " + sportType.toJson());
                break;
            case CMD_SEGMENT_DATA:
                // Each sleep segment is stored; the first one also cancels the empty-result timer
                // by clearing mIsSleepDataEmpty.
                if (result instanceof TB_v3_sleep_data) {
                    mIsSleepDataEmpty = false;
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                    boolean isAutoSleepOn = pref.getBoolean("CASHBAND_SETTING_SELECT_AUTO_SLEEP"
                            , true);

                    // With auto sleep off the sync is reported finished at once and nothing is
                    // stored; the break leaves the switch.
                    if (!isAutoSleepOn) {
                        mOnSleepDataListener.onSuccess(null);
                        break;
                    }

                    BandSleep sleep = gson.fromJson(result.toJson(), BandSleep.class);

                    Log.d(TAG, "v3SleepData.toJson()" + result.toJson());
                    mBandDBHelper.sleepInsert(sleep);
                    // Completion is a segment whose day of month equals today's with sleepType 2;
                    // the month is not compared.
                    if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == sleep.day
                        && sleep.sleepType == 2) {
                        Log.d(TAG, "sleep finish!");
                        mOnSleepDataListener.onSuccess(null);
                    }
                }
                else if (result instanceof TB_v3_sport_data) {
                    // sport segment data is not handled
                }
                break;
            case BAND_BATTERY_DATA:
                Power power = (Power)result;
                // setBattery, like setUserInfo and setDailyData below, merges the converted fields
                // into the shared mBandInfo before it is passed on.
                mBandInfo.setBattery(gson.fromJson(power.toJson(), BandInfo.class));
                mBatteryListener.onSuccess(mBandInfo);
                break;
            case BAND_USER_INFO:
                UserInfo userInfo = (UserInfo)result;
                mBandInfo.setUserInfo(gson.fromJson(userInfo.toJson(), BandInfo.class));
                mUserInfoListener.onSuccess(mBandInfo);
                break;

            case BAND_PEDOMETER_DATA:
                SedentaryInfo sedentaryInfo = (SedentaryInfo)result;
                Log.d(TAG, "sedentaryInfo : " + sedentaryInfo.toJson());
                break;
            case CMD_MANUAL_MODE_CONTROL:
                KeyModel keyModel = (KeyModel)result;
                Log.d(TAG, "keymode toJson: " + keyModel.toJson());
                // Button presses on the band arrive here and are turned into phone actions.
                keyModeParser(keyModel.toJson());
                break;
            case BAND_DAILY_DATA:
                CurrData_0x29 data = (CurrData_0x29)result;
                mBandInfo.setDailyData(gson.fromJson(data.toJson(), BandInfo.class));
                mDailyDataListener.onSuccess(mBandInfo);
                break;
            case CMD_HEARTRATE_DATA_HOUR:
                TB_v3_heartRate_data_hours heartData = (TB_v3_heartRate_data_hours) result;
                // Replaces mBandInfo.heartData on each reply, so the shared object holds only the
                // latest hour data.
                mBandInfo.heartData = gson.fromJson(heartData.toJson(), BandHeart.class);
                Log.d(TAG, "heartData call success");

                // Stored as the printed array without brackets, for example "60, 72, 0".
                String heartHourData = Arrays.toString(mBandInfo.heartData.hourData).replace("[", "").replace("]", "");
                // The database receives the comma-separated string built above, not the array.
                mBandDBHelper.syncHeartData(heartHourData);
                if (mHeartRateListener != null) {
                    mHeartRateListener.onSuccess(mBandInfo);
                }
                break;
        }
    }

    public void getDeviceStateDate() {
        requestBandTask(mDevice.getDeviceStateDate());
    }

    public void getFmVersion(OnRefreshFinishListener aListener) {
        mOnFirmwareListener = aListener;
        requestBandTask(mDevice.getFmVersionInfo());

    }

    public void getHeartData(OnRefreshFinishListener aListener) {
        mHeartRateListener = aListener;

        requestBandTask(mDevice.syncHeartRateHoursData(1));
    }

    public void getUserInfo(OnRefreshFinishListener aListener) {
        mUserInfoListener = aListener;
        requestBandTask(mDevice.readPersonalInformation());
    }

    /**
     * Maps a band key code to a phone action: 1 triggers the camera listener, 2 rings the phone, 9
     * ends a call; any other code, including a missing keyCode read as 0, does nothing.
     */
    private void keyModeParser(String json) {


        try {
            JSONObject object = new JSONObject(json);

            int keyCode = object.optInt("keyCode", 0);

            switch(keyCode) {
                case 1:
                    if (mOnCameraCaptureListener != null){
                        mOnCameraCaptureListener.onCapture();
                    }
                    break;
                case 2:
                    AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // Forces normal ringer mode and raises the ring stream before playing, so the
                    // alert is heard even from silent mode.
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,100, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);

                    // The tone is looked up through the SDK's application context rather than
                    // mContext.
                    Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(FacebookSdk.getApplicationContext(),RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone ringtone= RingtoneManager.getRingtone(FacebookSdk.getApplicationContext(),ringtoneUri);

                    // SystemClock.sleep blocks the thread that delivered the reply for about 6
                    // seconds across the three plays.
                    for (int i=0; i < 3; i++) {
                        ringtone.play();
                        SystemClock.sleep(2000);
                    }
                    break;
                case 9:
                    TelephonyProvider provider = new TelephonyProvider(mContext);
                    provider.endCall();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCharacteristicWriteData() {
        super.onCharacteristicWriteData();
        Log.d(TAG, "onCharacteristicWriteData: ");
    }

    /**
     * Stops scanning, drops every queued command so none runs after the unbind, then queues the
     * same history and heart requests that other methods send with argument 1, here with 0,
     * followed by unbinding; a disconnected device gets nothing.
     */
    public void prepareFirmware() {

        if (mDevice.isScanning()) {
            mDevice.stopLeScan();
        }

        if (mDevice.isConnected()) {
            NewAgreementBackgroundThreadManager.getInstance().clearQueue();

            byte[] bytes1 = mDevice.setWristBand_3BVersion_Dialydata(0, true, 0);

            byte[] bytes2 = mDevice.setWristBand_3BVersion_DialydataCurr(0);

            byte[] bytes3 = mDevice.syncHeartRateData(0);

            byte[] bytes4 = mDevice.syncHeartRateHoursData(0);

            byte[] bytes5 = mDevice.unbindWristband();

            requestBandTask(bytes1);

            requestBandTask(bytes2);

            requestBandTask(bytes3);

            requestBandTask(bytes4);

            requestBandTask(bytes5);
        }
    }

    public void readSchedule() {
        mDevice.readScheduleInfo();
    }

    public void readSedentaryReminder() {
        mDevice.readSedentaryReminder();
    }

    /**
     * Queues the same argument-0 requests as prepareFirmware, but without clearing the queue,
     * stopping a scan or unbinding, and with the two heart requests in the opposite order.
     */
    public void readyForFirmware() {

        requestBandTask(mDevice.setWristBand_3BVersion_Dialydata(0,true, 0));

        requestBandTask(mDevice.setWristBand_3BVersion_DialydataCurr(0));

        requestBandTask(mDevice.syncHeartRateHoursData(0));

        requestBandTask(mDevice.syncHeartRateData(0));
    }

    /**
     * Turns display preferences into numbered flags: flag 1 is always set, flag 2 is set for
     * non-metric units, 3 for the time, 4 for auto sleep and 8 when the date is hidden, so flags 2
     * and 8 are the inverse of their preferences.
     */
    public void setBandDisplayInfo() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        boolean isTimeOn = pref.getBoolean("CASHBAND_SETTING_SELECT_TIME"
                , true);
        boolean isDateOn = pref.getBoolean("CASHBAND_SETTING_SELECT_DATE"
                , true);
        boolean isMetric = pref.getBoolean("CASHBAND_SETTING_SELECT_METER"
                , true);
        boolean isAutoSleepOn = pref.getBoolean("CASHBAND_SETTING_SELECT_AUTO_SLEEP"
                , true);
        SparseBooleanArray setArray = new SparseBooleanArray();
        setArray.put(1,true);
        setArray.put(2, !isMetric);
        setArray.put(3, isTimeOn);
        setArray.put(4, isAutoSleepOn);
        setArray.put(8, !isDateOn);
        requestBandTask(mDevice.setWristBandGestureAndLight(setArray
                ,8
                ,23
                ,1));

    }

    public void setOnCameraCaptureListener(OnCameraCaptureListener aListener) {
        mOnCameraCaptureListener = aListener;
    }

    public void setOnConnectFinishListener(OnDeviceConnectListener aListener) {
        Log.d(TAG, "setOnConnectFinishListener: ");
        mOnDeviceConnectListener = aListener;
    }

    /**
     * Writes two sedentary-reminder slots directly to the device. When the reminder is off every
     * value stays 0; when on, the day mask defaults to 255 and the end points come from
     * preferences.
     */
    public void setPedometer() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        boolean isSave = pref.getBoolean("CASHBAND_MOVEMENT_IS_ON", true);

        boolean isLunch = pref.getBoolean("CASHBAND_MOVEMENT_LUNCH", false);

        int dayOfWeek = 0;
        int startTime = 0;
        int endTime = 0;
        int movement = 0;
        int time = 0;


        if (isSave) {
            dayOfWeek = pref.getInt("CASHBAND_MOVEMENT_DAY_OF_WEEK", 255);
            movement = 60;
            time = 50;
            startTime = pref.getInt("CASHBAND_MOVEMENT_START_TIME",0);
            endTime = pref.getInt("CASHBAND_MOVEMENT_END_TIME", 0);
        }

        // A lunch break splits the day: with start 9 and end 18, slot 0 covers 9 to 12 and slot 1
        // covers 14 to 18; without it slot 0 covers the whole span and slot 1 is zeroed.
        if (isLunch) {
            mDevice.writeDataToPedomater(0, (byte)dayOfWeek, (byte)startTime, 12, movement, time);
            mDevice.writeDataToPedomater(1, (byte)dayOfWeek, 14, (byte)endTime, movement, time);
        }
        else {
            mDevice.writeDataToPedomater(0, (byte)dayOfWeek, (byte)startTime, (byte)endTime, movement, time);
            mDevice.writeDataToPedomater(1, 0,0,0,0,0);
        }
    }

    /**
     * Builds a payload of one weekday byte followed by three bytes per mode.
     */
    public void setSportMode(ArrayList<Integer> aModes) {
        ArrayList<Byte> modes = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar's Sunday 1 to Saturday 7 becomes (8 - day) % 7: Sunday 0, Monday 6, Tuesday 5,
        // down to Saturday 1.
        if (day == 1) {
            modes.add(0,(byte)0);
        }
        else if (day == 2) {
            modes.add(0,(byte)6);
        }
        else if (day == 3) {
            modes.add(0,(byte)5);
        }
        else if (day == 4) {
            modes.add(0,(byte)4);
        }
        else if (day == 5) {
            modes.add(0,(byte)3);
        }
        else if (day == 6) {
            modes.add(0,(byte)2);
        }
        else if (day == 7) {
            modes.add(0,(byte)1);
        }

        // Each mode gets i * 1000 as a little-endian 16-bit pair and then its code; for i = 2,
        // 2000 is 0x07D0, giving 0xD0, 0x07 and the mode byte.
        for (int i=0; i< aModes.size(); i++) {
            modes.add((byte)((i * 1000) & 255));
            modes.add((byte)((i * 1000) >>> 8));
            modes.add(aModes.get(i).byteValue());
        }
        requestBandTask(mDevice.setSportGole(modes));
    }

    public void setUserInfo(int age, int height, boolean sex, int weight, int stepLength) {
        requestBandTask(mDevice.writeWristBandUserNew(age,height,sex,weight,stepLength));
    }

    /**
     * Sends all three stored vibration patterns in one command, call as type 1, message as type 2,
     * movement as type 3, each with index and count defaulting to 1; a fresh map per entry keeps
     * the three apart.
     */
    public void setVibrate() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        int index1 = pref.getInt("CASHBAND_VIBRATE_CALL_MODE"
                , 1);

        int number1 = pref.getInt("CASHBAND_VIBRATE_CALL_MODE_COUNT"
                , 1);

        int index2 = pref.getInt("CASHBAND_VIBRATE_MSG_MODE"
                , 1);

        int number2 = pref.getInt("CASHBAND_VIBRATE_MSG_MODE_COUNT"
                , 1);

        int index3 = pref.getInt("CASHBAND_VIBRATE_MOVEMENT_MODE"
                , 1);

        int number3 = pref.getInt("CASHBAND_VIBRATE_MOVEMENT_MODE_COUNT"
                , 1);

        ArrayList<Map<String, Integer>> list = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        map.put("index", index1);
        map.put("number", number1);
        map.put("type", 1);
        list.add(map);
        map = new HashMap<>();
        map.put("index", index2);
        map.put("number", number2);
        map.put("type", 2);
        list.add(map);
        map = new HashMap<>();
        map.put("index", index3);
        map.put("number", number3);
        map.put("type", 3);
        list.add(map);

        requestBandTask(mDevice.setPhoneStatue(3, 0, 0, list));


    }

    /**
     * Refetches weather only when the last save is at least 3 hours old and location permission is
     * granted; otherwise it shows the cache. A missing save time reads as 0, the epoch, so the
     * first run always refetches.
     */
    public void setWeather() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        boolean isWeatherLongTime = false;

        long millisFromPref = pref.getLong("CASHBAND_WEATHER_SAVE_TIME", 0);

        DateTime dateTimeFromPref = new DateTime().withMillis(millisFromPref);

        DateTime newPrefDateTime = dateTimeFromPref.plusHours(3);

        DateTime nowDateTime = new DateTime();

        isWeatherLongTime = newPrefDateTime.getMillis() <= nowDateTime.getMillis();

        if (isWeatherLongTime && Utils.checkLocationPermission(mContext, DalriTixApp.LOCATION_PERMISSION)) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // Only the first enabled provider is asked, in the order passive, network, GPS; if it
            // has no last fix the method returns without showing even the cached weather.
            if (lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
                location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);


            if (location == null){
                return;
            }

            double longitude = location.getLongitude(); // 경도
            double latitude = location.getLatitude();   // 위도

            JsonObjectRequest request = RestClient.getDalritixWeather(latitude, longitude, new ResponseHandler() {
                @Override
                public void handleResponse(JSONObject response) {
                    try {
                        // A response without a result leaves the cache and the band unchanged.
                        if (!response.isNull("result")) {
                            JSONObject result = response.getJSONObject("result");

                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString("LOCKSCREEN_WEATHER_JSON", result.toString());
                            edit.putString("LOCKSCREEN_WEATHER_DATETIME", new DateTime().toString());
                            edit.putLong("CASHBAND_WEATHER_SAVE_TIME", new DateTime().getMillis());
                            // commit writes synchronously, so displayWeather reads the new JSON
                            // right after.
                            edit.commit();
                            displayWeather();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((DalriTixApp) mContext.getApplicationContext()).requestQueue().add(request);
            return;
        } else {
            displayWeather();
        }
    }

    /**
     * While the camera is on, the selfie command is re-sent every 5 seconds. Turning it off sends
     * false at once; a timer already pending then sends false once more and schedules nothing
     * further.
     */
    public void setWristBandCamera(boolean isOn) {

        mCameraOn = isOn;
        requestBandTask(mDevice.setWristBandSelfie(mCameraOn));

        if (mCameraOn) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setWristBandCamera(mCameraOn);
                }
            }, 5000);
        }

    }

    /**
     * Stores the goal and, unless it is -1, the listener; -1 keeps any earlier listener but, as a
     * goal, stops it from being called. The counter is not reset here.
     */
    public void setWriteScheduleFinishListener(OnFinishListener aListener, int size) {
        mWriteScheduleGoalCount = size;

        if (mWriteScheduleGoalCount != -1) {
            mOnScheduleWriteFinishListener = aListener;
        }
    }

    public void updateHeartData() {
        requestBandTask(mDevice.syncHeartRateHoursData(1));
    }

    public void writeAlarm(int id, int hour, int minute, int week) {
        // Sent directly, not queued; the label begins with an ideographic space, U+3000.
        mDevice.writeAlarm(id, hour, minute, week, "\u3000 알람");
    }

    /**
     * Sent directly, not queued, to minute precision; deleteSchedule must pass the same start
     * minute to remove the entry.
     */
    public void writeSchedule(DateTime startTime, String title) {

        mDevice.writeSchedule(startTime.getYear()
                , startTime.getMonthOfYear()
                , startTime.getDayOfMonth()
                , startTime.getHourOfDay()
                , startTime.getMinuteOfHour(), title);
    }


}
