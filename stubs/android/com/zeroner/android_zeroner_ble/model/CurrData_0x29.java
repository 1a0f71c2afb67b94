/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x29: the totals of the current day. sportDistances is in metres. */
public class CurrData_0x29 extends Result {
    public int sportSteps;
    public int sportCalories;
    public double sportDistances;

    public CurrData_0x29(int sportSteps, int sportCalories, double sportDistances) {
        this.sportSteps = sportSteps;
        this.sportCalories = sportCalories;
        this.sportDistances = sportDistances;
    }
}
