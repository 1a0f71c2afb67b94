/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.bluetooth.task;

import android.content.Context;

import com.zeroner.android_zeroner_ble.bluetooth.WristBandDevice;

/** One command (built by a WristBandDevice method) waiting in the send queue. */
public class WriteOneDataTask {
    private final Context mContext;
    private final byte[] mCommand;

    public WriteOneDataTask(Context context, byte[] command) {
        mContext = context;
        mCommand = command;
    }

    void run() {
        WristBandDevice.getInstance(mContext).send(mCommand);
    }
}
