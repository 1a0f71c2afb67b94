/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x17: the two movement-reminder slots stored on the band. */
public class SedentaryInfo extends Result {
    public int[][] slots;

    public SedentaryInfo(int[][] slots) {
        this.slots = slots;
    }
}
