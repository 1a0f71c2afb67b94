/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x1D (a schedule written or all cleared) and 0x1E (schedule count on the band). */
public class ScheduleResult extends Result {
    public int count;

    public ScheduleResult(int count) {
        this.count = count;
    }
}
