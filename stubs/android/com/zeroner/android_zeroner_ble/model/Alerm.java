/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x15: one of the six alarm slots. repeat 0 with hour and min 0 is an empty slot. */
public class Alerm extends Result {
    public int id;
    public int repeat;
    public int hour;
    public int min;

    public Alerm(int id, int repeat, int hour, int min) {
        this.id = id;
        this.repeat = repeat;
        this.hour = hour;
        this.min = min;
    }
}
