/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** The band the phone is connected to. */
public class WristBand {
    private final String name;

    public WristBand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
