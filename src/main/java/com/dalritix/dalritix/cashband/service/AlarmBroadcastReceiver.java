/*
 * Runs when the periodic band-sync alarm fires, and proceeds only for a cash-watch user. It also
 * needs a saved band address and the auto-heart setting on, which defaults to true. It then
 * connects over Bluetooth with itself as the callback. On success, onSuccess deletes already-sent
 * heart and sleep rows, asks the band for heart data, time sync and weather, stores the day's step
 * count, and refreshes the auth time. The context is kept in a field because the connection result
 * arrives later in a separate callback.
 */
package com.dalritix.dalritix.cashband.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalritix.dalritix.cashband.util.BluetoothConnectionManager;
import com.dalritix.dalritix.cashband.util.CashBandAuthUtil;
import com.dalritix.dalritix.cashband.util.CashBandManager;
import com.dalritix.dalritix.model.BandInfo;
import com.dalritix.dalritix.util.Utils;
import com.dalritix.dalritix.util.db.BandDBHelper;

import org.joda.time.DateTime;

/**
 * 캐시밴드 자동 동기화 알람이 울렸을때 동작합니다.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver implements BluetoothConnectionManager.OnConnectionFinishListener {
    private Context mContext;
    private SharedPreferences pref;
    private BandDBHelper mDBHelper;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utils.isCashWatchUser(context)) {
            mContext = context;
            pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Both the setting and a non-empty saved address are required; if either is missing,
            // no connection is made.
            boolean isAutoHeart = pref.getBoolean("CASHBAND_SETTING_SELECT_AUTO_HEART", true);

            String bluetoothAddress = pref.getString("CASHBAND_MAC", null);
            if (!TextUtils.isEmpty(bluetoothAddress) && isAutoHeart) {
                BluetoothConnectionManager connectionManager = new BluetoothConnectionManager(mContext);
                connectionManager.connect(this);
            }
        }
    }

    /**
     * A failed connection is ignored here.
     */
    @Override
    public void onFailed(int errorCode) {

    }

    @Override
    public void onSuccess(CashBandManager cm) {
        mDBHelper = new BandDBHelper(mContext, null, BandDBHelper.DB_VERSION);

        // 1. 전송 상태의 심박/수면 데이터 삭제
        mDBHelper.deleteHeartIsSend();
        mDBHelper.deleteSleepIsSend();

        // 2. 심박데이터 갱신
        cm.updateHeartData();
        // 3. 시간동기화
        cm.getBandTimeSync();
        // 4. 날씨정보
        cm.setWeather();
        // 5. 걸음수 저장
        cm.getDailyData(new CashBandManager.OnRefreshFinishListener() {
            @Override
            public void onSuccess(BandInfo info) {
                // The step count is stored with the current time as its timestamp.
                mDBHelper.insertStep(info.steps, new DateTime());
            }
        });
        // 6. 인증 시간 갱신
        CashBandAuthUtil.getInstance().refreshAuthTime(mContext);
    }
}
