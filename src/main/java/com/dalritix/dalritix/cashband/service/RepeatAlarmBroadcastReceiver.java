/*
 * Does the same band sync as AlarmBroadcastReceiver through super.onReceive. Then, for a
 * cash-watch user, it calls start on a new CashBandAlarmUtil.
 */
package com.dalritix.dalritix.cashband.service;

import android.content.Context;
import android.content.Intent;

import com.dalritix.dalritix.cashband.util.CashBandAlarmUtil;
import com.dalritix.dalritix.util.Utils;

public class RepeatAlarmBroadcastReceiver extends AlarmBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Utils.isCashWatchUser(context)) {
            CashBandAlarmUtil alarmUtil = new CashBandAlarmUtil(context);
            alarmUtil.start();
        }
    }
}
