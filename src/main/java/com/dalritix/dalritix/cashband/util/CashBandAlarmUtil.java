package com.dalritix.dalritix.cashband.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalritix.dalritix.cashband.service.RepeatAlarmBroadcastReceiver;
import com.dalritix.dalritix.util.Utils;

/**
 * Arms the band's background sync: RepeatAlarmBroadcastReceiver runs one sync an hour from now
 * and arms the next one by calling start() again. Starting again replaces the pending alarm.
 */
public class CashBandAlarmUtil {

    private static final int REQUEST_CODE_REPEAT_ALARM = 7001;
    private static final long SYNC_INTERVAL_MILLIS = AlarmManager.INTERVAL_HOUR;

    private final Context mContext;

    public CashBandAlarmUtil(Context context) {
        mContext = context;
    }

    public void start() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(mContext, RepeatAlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE_REPEAT_ALARM, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerAt = System.currentTimeMillis() + SYNC_INTERVAL_MILLIS;
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        Utils.LOG("CashBandAlarmUtil start : next sync at " + triggerAt);
    }
}
