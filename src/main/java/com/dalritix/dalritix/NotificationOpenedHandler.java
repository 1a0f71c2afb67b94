/*
 * Reads the OneSignal open result, picks a target screen from the payload's "type" and "value"
 * fields, and starts it from the application context held by the Facebook SDK. Splash is the
 * default target. It stays for a missing or unknown type, for "main", and for any account screen
 * when the default preferences lack USER_ID or NICKNAME. The "viral" type also reads the
 * FRIEND_EVENT flag in SP to choose between two screens.
 */
package com.dalritix.dalritix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalritix.dalritix.activity.CouponActivity;
import com.dalritix.dalritix.activity.LottoActivity;
import com.dalritix.dalritix.activity.MyPageActivity;
import com.dalritix.dalritix.activity.SplashActivity;
import com.dalritix.dalritix.activity.ViralActivity;
import com.dalritix.dalritix.activity.DalriTixCommonWebviewActivity;
import com.dalritix.dalritix.freecash.activity.FreeCashAdActivity;
import com.dalritix.dalritix.home.FriendInviteActivity;
import com.dalritix.dalritix.util.SP;
import com.facebook.FacebookSdk;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Sends a tapped push notification to a screen chosen by the "type" field of its additional data.
 * Every path ends in a startActivity call, falling back to splash when no activity can handle it.
 */
public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // A null payload is allowed; the check below sends it to the splash default.
        JSONObject data = result.notification.payload.additionalData;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        // Default target; each branch below either replaces it or leaves it, so the start call at
        // the end always has an intent.
        Intent intent = new Intent(FacebookSdk.getApplicationContext(), SplashActivity.class);

        // optString returns an empty string for a missing key, so a payload without "type" falls
        // through to splash.
        if(data != null && data.optString("type") != null && !data.optString("type").equals("")){

            String type = data.optString("type");

            // Leaves the splash intent in place.
            if (type.equals("main")) {

            } else if (type.equals("reward")) {

                // Both keys must be present in the default preferences; otherwise the splash
                // intent stays, and the same test guards every account screen below.
                if (pref.getString("USER_ID", null) != null &&
                        pref.getString("NICKNAME", null) != null) {

                    intent = new Intent(FacebookSdk.getApplicationContext(), FreeCashAdActivity.class);
                }

            } else if (type.equals("webview")) {

                // The "value" field carries the page address; a missing one becomes an empty
                // string passed as the "url" extra.
                String url = data.optString("value");
                intent = new Intent(FacebookSdk.getApplicationContext(), DalriTixCommonWebviewActivity.class);
                intent.putExtra("url", url);

            } else if (type.equals("extweb")) {

                String url = data.optString("value");
                try {
                    // The address opens in whatever installed app handles ACTION_VIEW for it; if
                    // none does, the catch at the bottom falls back to splash.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } catch (Exception e) {
                    intent = new Intent(FacebookSdk.getApplicationContext(), SplashActivity.class);
                }

            } else if (type.equals("viral")) {

                if (pref.getString("USER_ID", null) != null &&
                        pref.getString("NICKNAME", null) != null) {

                    // FRIEND_EVENT defaults to false, so the viral screen is the target unless the
                    // flag was stored as true.
                    if (SP.getInstance().getBoolean("FRIEND_EVENT", false)) {
                        intent = new Intent(FacebookSdk.getApplicationContext(), FriendInviteActivity.class);
                    } else {
                        intent = new Intent(FacebookSdk.getApplicationContext(), ViralActivity.class);
                    }
                }

            }else if (type.equals("mypage")) {

                if (pref.getString("USER_ID", null) != null &&
                        pref.getString("NICKNAME", null) != null) {

                    intent = new Intent(FacebookSdk.getApplicationContext(), MyPageActivity.class);
                }

            }else if (type.equals("coupon")) {

                if (pref.getString("USER_ID", null) != null &&
                        pref.getString("NICKNAME", null) != null) {

                    intent = new Intent(FacebookSdk.getApplicationContext(), CouponActivity.class);
                }

            }else if (type.equals("lotto")) {

                if (pref.getString("USER_ID", null) != null &&
                        pref.getString("NICKNAME", null) != null) {

                    intent = new Intent(FacebookSdk.getApplicationContext(), LottoActivity.class);
                }
            }
        }

        // NEW_TASK is required because the start call uses an application context rather than an
        // activity; REORDER_TO_FRONT brings an existing instance of the target forward instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            FacebookSdk.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app resolves the intent, such as an "extweb" address with no
            // handler; the user then lands on splash with the same flags.
            Intent splash = new Intent(FacebookSdk.getApplicationContext(), SplashActivity.class);
            splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            FacebookSdk.getApplicationContext().startActivity(splash);
        }
    }
}
