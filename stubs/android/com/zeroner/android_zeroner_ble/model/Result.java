/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

import com.google.gson.Gson;

/**
 * Base of every reply the band sends through BluetoothDataParseBiz.getData. The app reads a
 * reply only through toJson(), so the field names of each subclass are its JSON keys.
 */
public class Result {

    public String toJson() {
        return new Gson().toJson(this);
    }
}
