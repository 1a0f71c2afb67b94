/*
 * Stand-in for the band SDK (com.zeroner.android_zeroner_ble), which is not served.
 * Written from the calls in the app, not from the vendor: it plays a band under Robolectric.
 */
package com.zeroner.android_zeroner_ble.model;

/** Reply 0x21: the personal information stored on the band. */
public class UserInfo extends Result {
    public int age;
    public int gender;
    public int height;
    public int weight;
    public int target;

    public UserInfo(int age, int gender, int height, int weight, int target) {
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
        this.target = target;
    }
}
