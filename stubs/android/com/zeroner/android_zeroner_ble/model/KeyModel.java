/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Unsolicited 0x40: a press of the band key. keyCode 1 = shutter, 2 = find phone, 9 = reject call. */
public class KeyModel extends Result {
    public int keyCode;

    public KeyModel(int keyCode) {
        this.keyCode = keyCode;
    }
}
