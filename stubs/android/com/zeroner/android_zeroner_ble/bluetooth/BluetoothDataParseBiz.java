/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.bluetooth;

import android.content.Context;

import com.zeroner.android_zeroner_ble.model.Result;

/**
 * The receiver of everything the band reports. The app extends it and hands it to
 * WristBandDevice.setCallbackHandler; WristBandDevice calls these methods on the main thread.
 */
public class BluetoothDataParseBiz {

    public BluetoothDataParseBiz(Context context) {
    }

    /** The link to the band went up (true) or down (false). */
    public void connectStatue(boolean connected) {
    }

    /** The band's services were found after connecting; commands can be sent from now on. */
    public void discoveredServices(int status) {
    }

    /** A reply or a report from the band; cmd tells which (0x15 alarm, 0x29 daily totals, ...). */
    public void getData(int cmd, Result result) {
    }

    /** A direct write reached the band. */
    public void onCharacteristicWriteData() {
    }
}
