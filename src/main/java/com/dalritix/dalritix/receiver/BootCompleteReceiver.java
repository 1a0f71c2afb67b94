package com.dalritix.dalritix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalritix.dalritix.cashband.util.CashBandAlarmUtil;
import com.dalritix.dalritix.lockscreen.LockScreenService;
import com.dalritix.dalritix.util.Utils;

public class BootCompleteReceiver extends BroadcastReceiver {

    private SharedPreferences pref;

    /*디바이스를 리붓할때 해당 서비스를 실행해줌*/

    /*디바이스를 리붓했을때 캐시워치 유저이면 자동으로 알람을 설정해 주기 위해서 사용*/
    /*핸드폰 리붓시에 실행되는 까닭에 로그인을 하지 않은 유저에게도 영향을 미침 따라서 캐시워치 유저 서비스 이용여부를 판단해야 함*/

    @Override
    public void onReceive(Context context, Intent intent) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        if (action != null) {
            // Any other action, or a null action, does nothing.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // One try covers every step, so if starting the service throws, the preferences
                // below are not reset and no alarm is set.
                try {
                    context.startService(new Intent(context, LockScreenService.class));

                    SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // This runs on every boot whatever the login state, so a previous lock screen
                    // off setting never survives a reboot.
                    prefEdit.putLong("LOCKSCREEN_OFF_DATETIME", 0);
                    prefEdit.putBoolean("SETTINGS_SHOW_ON_LOCKSCREEN", true);
                    prefEdit.apply();

                    //디바이스를 재부팅 한 경우
                    if(Utils.isCashWatchUser(context)){
                        CashBandAlarmUtil cashBandAlarmUtil = new CashBandAlarmUtil(context);
                        cashBandAlarmUtil.start();
                    }

                } catch (Exception e) {
                    // The failure is only printed and the receiver returns normally.
                    e.printStackTrace();
                }
            }
        }
    }
}
