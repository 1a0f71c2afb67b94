/*
 * Holds one day's sleep summary from JSON: start, end, total, high and low times, the date, and
 * raw records as nested string lists.
 */
package com.dalritix.dalritix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;

public class BandSleepGraph
{
    @SerializedName( "start" )
    public int sleepTimeStart = 0;

    @SerializedName( "end" )
    public int sleepTimeEnd = 0;

    @SerializedName( "total" )
    public int sleepTimeAll = 0;

    @SerializedName( "high" )
    public int sleepTimeHigh = 0;

    @SerializedName( "low" )
    public int sleepTimeLow = 0;

    @SerializedName( "date" )
    public String date = "";

    @SerializedName( "records" )
    public List<List<String>> records;

    /**
     * Not mapped to any JSON key and starts null.
     */
    public JSONArray record = null;
}
