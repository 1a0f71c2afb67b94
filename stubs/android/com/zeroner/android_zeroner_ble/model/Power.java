/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x01: the battery level in percent, under the key keyCode. */
public class Power extends Result {
    public int keyCode;

    public Power(int keyCode) {
        this.keyCode = keyCode;
    }
}
