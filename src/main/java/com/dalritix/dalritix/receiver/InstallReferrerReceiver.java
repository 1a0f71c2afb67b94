/*
 * Takes the install referrer string from the broadcast and, when it holds "uid=", stores the text
 * after it in default preferences under "REFERRER"; any exception is printed and reported to
 * Crashlytics.
 */
package com.dalritix.dalritix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null && !referrer.isEmpty() && referrer.contains("uid=")) {
                // Keeps everything after the first "uid=", including any later parameters:
                // "a=1&uid=abc&b=2" is stored as "abc&b=2".
                referrer = referrer.substring(referrer.indexOf("uid=") + 4);

                if (referrer != null) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("REFERRER", referrer).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
