/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x00: firmware information. bleAddr is the address as 12 hex digits, last byte first. */
public class FMdeviceInfo extends Result {
    public String bleAddr;
    public String model;
    public String swversion;
    public int intSwversion;
    public int oadmode;

    public FMdeviceInfo(String bleAddr, String model, String swversion, int intSwversion, int oadmode) {
        this.bleAddr = bleAddr;
        this.model = model;
        this.swversion = swversion;
        this.intSwversion = intSwversion;
        this.oadmode = oadmode;
    }
}
