package com.dalritix.dalritix.cashband.util.firmware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalritix.dalritix.util.Utils;

/**
 * Receives the broadcasts of the firmware update's GATT callback (DeviceConnectTask):
 * ACTION_GATT_UPDATE for each step of the update and ACTION_CONNECTION_STATE with EXTRA_STATE.
 * NewDfuService extends it for each of the two.
 */
public class BluetoothGattReceiver extends BroadcastReceiver {

    public static final String ACTION_GATT_UPDATE = "BluetoothGattUpdate";
    public static final String ACTION_CONNECTION_STATE = "ConnectionState";
    public static final String EXTRA_STATE = "state";

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.LOG("BluetoothGattReceiver : " + intent.getAction());
    }
}
