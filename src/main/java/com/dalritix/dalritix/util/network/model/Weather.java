/*
 * Weather snapshot with location names, a sky description and code, and the current, high and low
 * temperatures, wind, humidity and rain as doubles.
 */
package com.dalritix.dalritix.util.network.model;

public class Weather {
    public String city;
    public String county;
    public String villiage;
    public String sky;
    public String skyCode;
    public double tempNow;
    public double wind;
    public double humidity;
    public double rain;
    public double tempHigh;
    public double tempLow;
}
