package com.dalritix.dalritix.cashband.util.firmware;

import android.bluetooth.BluetoothGatt;

/**
 * The GATT connection of the firmware update, shared by NewDfuService, SuotaManager and
 * BandSettingFirmwareActivity.
 */
public class BluetoothGattSingleton {

    private static BluetoothGatt sGatt;

    public static BluetoothGatt getGatt() {
        return sGatt;
    }

    public static void setGatt(BluetoothGatt gatt) {
        sGatt = gatt;
    }
}
