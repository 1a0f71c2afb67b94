/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x28 for a sport segment. This band keeps no sport segments, so it never sends one. */
public class TB_v3_sport_data extends Result {
}
