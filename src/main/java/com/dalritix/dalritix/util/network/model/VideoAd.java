/*
 * Video ad entry with a point value, a trial count and a type string.
 */
package com.dalritix.dalritix.util.network.model;

public class VideoAd {
    public int point = 0;
    public int trial = 0;
    public String type = null;
}
