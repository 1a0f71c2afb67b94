/*
 * Listens to posted notifications and forwards a text version to the wrist band. Each
 * notification's package is looked up through PackageInfoManager and dropped unless that app is
 * known and enabled. On API 19 and later kitkatMsg builds a message from the title, text and
 * subtext; older versions send only a fixed notice. If the band is not connected, kitkatMsg opens
 * a BluetoothConnectionManager connection and writes the message once it succeeds. The other
 * lifecycle overrides only log and defer to the platform.
 */
package com.dalritix.dalritix.cashband.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.cashband.util.PackageInfoManager;
import com.dalritix.dalritix.model.InstallAppInfo;
import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BandMassageService extends NotificationListenerService {
    private final String PACKAGE_NAME_KAKAO = "com.kakao.talk";
    private final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    private String TAG = this.getClass().getSimpleName();
    private PackageInfoManager mPackageInfoManager;
    /**
     * Package of the default messaging app, fetched lazily the first time a notification arrives
     * from outside the two named packages.
     */
    private String mDefaultMsgPackage;

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, "attachBaseContext: ");
        super.attachBaseContext(base);
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        Log.d(TAG, "getActiveNotifications: ");
        return super.getActiveNotifications();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPackageInfoManager = new PackageInfoManager(BandMassageService.this);
    }

    @Override
    public void onListenerConnected() {
        Log.d(TAG, "onListenerConnected: ");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        Log.d(TAG, "onListenerDisconnected: ");
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Created here too in case a notification arrives before onCreate has set it.
        if (mPackageInfoManager == null)
            mPackageInfoManager = new PackageInfoManager(this);

        InstallAppInfo appInfo = mPackageInfoManager.getAppInfoFromPackage(packageName);
        // An isEnabled of 0 marks the app as switched off for forwarding.
        if (appInfo == null || appInfo.isEnabled == 0) {
            Log.e(TAG, packageName + " is disable app || appInfo is null");
            return;
        }

        // Notification extras exist from API 19, so newer devices get the full text. On older ones
        // the fixed notice is written directly, without a connection check.
        if (Build.VERSION.SDK_INT >= 19) {
            kitkatMsg(sbn);
            return;
        }
        final String finalMsg = "메시지가 도착했습니다.";
        WristBandDevice.getInstance(BandMassageService.this).writeWristBandFontLibrary(BandMassageService.this, 2, String.valueOf(finalMsg));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.d(TAG, "onNotificationRemoved: ");
        super.onNotificationRemoved(sbn);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void kitkatMsg(StatusBarNotification sbn) {
        String notiPackageName = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;

        String Title = extras.getString(Notification.EXTRA_TITLE);
        CharSequence Text = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence SubText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);

        Log.d(TAG, "[notification] Title:" + Title);
        Log.d(TAG, "[notification] notiPackageName:" + notiPackageName);
        Log.d(TAG, "[notification] Text:" + Text);
        Log.d(TAG, "[notification] Sub Text:" + SubText);

        String finalMsg = "";

        // Notifications with no body text are skipped; a missing title or subtext becomes empty,
        // so the concatenation never inserts "null".
        if (TextUtils.isEmpty(Text)) {
            return;
        }
        if (TextUtils.isEmpty(Title)) {
            Title = "";
        }

        if (TextUtils.isEmpty(SubText)) {
            SubText = "";
        }

        // Two apps get a bracketed source prefix; for the first, its do-not-disturb status
        // notices, matched by Korean or English title, are dropped.
        if (notiPackageName.equals(PACKAGE_NAME_KAKAO)) {
            finalMsg += "[KakaoTalk] ";
            if (Title.contains("카톡 방해금지 모드") || Title.contains("Do Not Disturb has been set for KakaoTalk")) {
                return;
            }

        } else if (notiPackageName.equals(PACKAGE_NAME_FACEBOOK)) {
            finalMsg += "[Facebook] ";

        } else {
            // Any other app is forwarded unless it is the default messaging app, whose messages
            // arrive through IncomingSMSBroadcastReceiver instead.
            if (TextUtils.isEmpty(mDefaultMsgPackage))
                mDefaultMsgPackage = mPackageInfoManager.getDefaultMessageApp();

            if (notiPackageName.equals(mDefaultMsgPackage)) {
                return;
            }
        }

        // Final form is the optional prefix, then "Title : Text SubText"; a title "Team", text
        // "hello" and empty subtext give "Team : hello ".
        finalMsg += Title;
        finalMsg += " : ";
        finalMsg += Text;
        finalMsg += " ";

        finalMsg += SubText;

        if (WristBandDevice.getInstance(BandMassageService.this).isConnected()) {
            // Copied into a final local so the anonymous callback can capture it.
            final String finalMsg1 = finalMsg;
            WristBandDevice.getInstance(BandMassageService.this).writeWristBandFontLibrary(BandMassageService.this, 2, String.valueOf(finalMsg1));
        } else {
            final String finalMsg1 = finalMsg;
            BluetoothConnectionManager conManager = new BluetoothConnectionManager(BandMassageService.this);
            // On failure only an error is logged and the message is dropped.
            conManager.connect(new BluetoothConnectionManager.OnConnectionFinishListener() {
                @Override
                public void onFailed(int errorCode) {
                    Log.e(TAG, "캐시워치 연결 실패");
                }

                @Override
                public void onSuccess(CashBandManager manager) {
                    WristBandDevice.getInstance(BandMassageService.this).writeWristBandFontLibrary(BandMassageService.this, 2, String.valueOf(finalMsg1));
                }
            });
        }

    }

}
