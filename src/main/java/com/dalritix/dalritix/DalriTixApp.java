/*
 * Application subclass that sets up app-wide services once at process start and keeps shared state
 * in static fields that other code reads. attachBaseContext installs multidex first. onCreate then
 * prepares preferences, a Volley queue and the step database, starts crash reporting, the login,
 * analytics and ad SDKs and push notifications, and restores the saved token and phone-number
 * flag. The application instance and the current activity are exposed statically, and the Kakao
 * adapter reads both to give its SDK a top activity and a context.
 */
package com.dalritix.dalritix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalritix.dalritix.util.MoviAdmobFullAdHelper;
import com.dalritix.dalritix.util.SP;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.DatabaseManager;
import com.dalritix.dalritix.util.db.StepsDBHelper;
import com.dalritix.dalritix.util.network.model.Friend;
import com.dalritix.dalritix.util.network.model.Winner;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class DalriTixApp extends Application {
    public static int REQUEST_COUNT = 0;

    public static int USER_HEART = -1;

    public static AWSCredentials awsCredentials;
    public static AmazonS3Client awsS3client;

    //친구 상태 유무
    public static boolean shouldRefreshFriend = false;

    //친구 초대 Friend 리스트
    public static List<Friend> MY_FRIEND_LIST = null;

    public static boolean SUCCESS_VIDEO_REWARDED = false;
    public static boolean SUCCESS_VIDEO_REWARDED_ERROR = false;

    //폰번호 업로드 유무
    public static boolean UPLOAD_MY_PHONE_NUMBER = false;

    public static String globalPoint = null;

    // 용돈 스크린 업데이트 유무
    public static boolean shouldRefreshCash = false;

    //당첨자 리스트 갱신 용
    public static Long MAIN_WINNER_LIST_LAST_TIME = 0l;
    public static ArrayList<Winner> winnerArrayList;

    /**
     * Set in onCreate, so getGlobalApplicationContext returns null before the application has been
     * created.
     */
    private static DalriTixApp instance;
    private RequestQueue requestQueue;
    /**
     * This field has the same name as its class; in "new StepsDBHelper(...)" Java still reads the
     * name as the type, so the assignment in onCreate compiles.
     */
    public static StepsDBHelper StepsDBHelper = null;

    private SharedPreferences pref;
    /**
     * Filled from the "TOKEN" preference in onCreate, and stays null when nothing was saved under
     * that key.
     */
    public static String token;
    public static String storedValue;
    public static com.dalritix.dalritix.util.network.model.User u;

    public static Long TEMP_STEP_COUNT = 0l;

    /**
     * Static and created lazily by getDefaultTracker, so every caller shares one tracker.
     */
    private static Tracker mTracker;

    //OneSignal 플레이어 ID
    public static String PLAYER_ID;

    //권한
    public static String FRIEND_PERMISSION = Manifest.permission.READ_CONTACTS;
    public static String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static String SMS_RECEIVE_PERMISSION = Manifest.permission.RECEIVE_SMS;
    public static String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    public static String[] APP_START_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Null until some caller passes an activity to setCurrentActivity; the Kakao config returns
     * this value as its top activity.
     */
    private static Activity currentActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the extra dex files are installed before onCreate touches
        // classes that may live in them.
        MultiDex.install(this);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }


    public static DalriTixApp getGlobalApplicationContext() {
        return instance;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        DalriTixApp.currentActivity = currentActivity;
    }

    /**
     * Synchronized so that two threads making the first call at the same time create only one
     * tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.analytics_tracker);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The SP helper is initialized first, before any later step in onCreate can use it.
        SP.getInstance().init(getApplicationContext());

        instance = this;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        requestQueue = Volley.newRequestQueue(this);

        // Two separate helpers are created: one is kept in the static field and the other is
        // handed to DatabaseManager.
        StepsDBHelper = new StepsDBHelper(this, null);
        DatabaseManager.initializeInstance(new StepsDBHelper(this, null));

        token = pref.getString("TOKEN", null);

        Fabric.with(this, new Crashlytics());

        //SDK core
        KakaoSDK.init(new KakaoSDKAdapter());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        globalPoint = "DalritixServiceUtils";
        MobileAds.initialize(this, getResources().getString(R.string.admob_ad_id));
        // A volume of 0.0 mutes the audio of mobile ads.
        MobileAds.setAppVolume(0.0f);
        MoviAdmobFullAdHelper.getInstance().preLoadAd(this, MoviAdmobFullAdHelper.Mode.START_AD);
        FirebaseApp.initializeApp(this);
        initOneSignal();

        // Defaults to false when the "SAVE_PHONE_NUMBER" key has never been stored.
        UPLOAD_MY_PHONE_NUMBER = pref.getBoolean("SAVE_PHONE_NUMBER" ,false);

        Utils.LOG("#### 글로벌 호출");

        // The list starts as null and becomes empty here, so readers after onCreate get a non-null
        // list unless someone replaces it.
        MY_FRIEND_LIST = new ArrayList<>();
    }

    private void initOneSignal() {

        OneSignal.startInit(this).
                setNotificationOpenedHandler(new NotificationOpenedHandler()).
                inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).
                unsubscribeWhenNotificationsAreDisabled(true).
                init();

        // The ids arrive through an asynchronous callback, so PLAYER_ID can still be null just
        // after start. It is set only when a registration id is present; otherwise it keeps its
        // previous value.
        OneSignal.idsAvailable((userId, registrationId) -> {
            if (registrationId != null) {
                PLAYER_ID = userId;
            }
        });
    }


    public RequestQueue requestQueue() {
        return requestQueue;
    }

    /**
     * Gives the Kakao SDK its settings. Sessions sign in through the KakaoTalk auth type only,
     * with no webview timer and individual approval. The application config hands back the current
     * activity and the application instance.
     */
    private static class KakaoSDKAdapter extends KakaoAdapter {
        @Override
        public ISessionConfig getSessionConfig() {
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[]{AuthType.KAKAO_TALK};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                public boolean isSecureMode() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Activity getTopActivity() {
                    // Returns null when setCurrentActivity has not been called yet.
                    return DalriTixApp.getCurrentActivity();
                }

                @Override
                public Context getApplicationContext() {
                    return getGlobalApplicationContext();
                }
            };
        }
    }

}
