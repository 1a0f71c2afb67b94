/*
 * On any broadcast it gets, logs a marker, resets the "SAVE_PHONE_NUMBER" preference to false and
 * starts LockScreenService.
 */
package com.dalritix.dalritix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalritix.dalritix.lockscreen.LockScreenService;
import com.dalritix.dalritix.util.Utils;

public class PackageChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        Utils.LOG("##### 샘플 앱 업데이트1");
        // apply() writes in the background, so the service started next may still read the old
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SAVE_PHONE_NUMBER", false).apply();
        context.startService(new Intent(context, LockScreenService.class));
    }
}
