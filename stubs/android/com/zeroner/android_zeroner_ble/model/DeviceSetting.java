/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x19: display settings. This band does not send it; the app only logs it. */
public class DeviceSetting extends Result {
}
