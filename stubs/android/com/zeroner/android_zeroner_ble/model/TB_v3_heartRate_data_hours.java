/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/**
 * Reply 0x53: the heart-rate readings of one hour, one slot per minute (0 = no reading), with
 * the highest, lowest and average of the readings taken.
 */
public class TB_v3_heartRate_data_hours extends Result {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int max;
    public int min;
    public int avg;
    public int[] detail_data;

    public TB_v3_heartRate_data_hours(int year, int month, int day, int hour, int[] detailData) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.detail_data = detailData;
        int sum = 0;
        int count = 0;
        for (int bpm : detailData) {
            if (bpm > 0 && bpm < 255) {
                max = Math.max(max, bpm);
                min = count == 0 ? bpm : Math.min(min, bpm);
                sum += bpm;
                count++;
            }
        }
        avg = count == 0 ? 0 : sum / count;
    }
}
