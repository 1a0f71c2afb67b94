/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/**
 * Reply 0x28: one sleep segment. start_time and end_time are minutes of the day (0-1439);
 * sleep_type 2 = got up, 3 = deep sleep, 4 = light sleep.
 */
public class TB_v3_sleep_data extends Result {
    public int start_time;
    public int end_time;
    public int sleep_type;
    public int index;
    public int year;
    public int month;
    public int day;

    public TB_v3_sleep_data(int index, int year, int month, int day, int startTime, int endTime, int sleepType) {
        this.index = index;
        this.year = year;
        this.month = month;
        this.day = day;
        this.start_time = startTime;
        this.end_time = endTime;
        this.sleep_type = sleepType;
    }
}
