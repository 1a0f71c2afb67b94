/*
 * Holds one heart-rate record read from JSON, with the date parts kept as strings, max, min and
 * avg values, and per-hour and record arrays. Two records count as equal when their date strings
 * match, so sets and maps keep one record per date.
 */
package com.dalritix.dalritix.model;

import com.google.gson.annotations.SerializedName;

public class BandHeart
{
    public int _id;
    public String hourDataString;

    @SerializedName( "uid" )
    public String uid = "";

    @SerializedName( "time_stamp" )
    public String timeStamp = "";

    @SerializedName( "week" )
    public String week = "";

    @SerializedName( "year" )
    public String year = "";

    @SerializedName( "month" )
    public String month = "";

    @SerializedName( "day" )
    public String day = "";

    @SerializedName( "hour" )
    public String hour = "";

    @SerializedName( "date" )
    public String date = "";

    @SerializedName( "max" )
    public int max = 0;

    @SerializedName( "min" )
    public int min = 0;

    @SerializedName( "avg" )
    public int avg = 0;

    /**
     * Filled from the detail_data key; hourDataString has no JSON mapping.
     */
    @SerializedName( "detail_data" )
    public int[] hourData;

    @SerializedName( "_uploaded" )
    public String uploaded = "";

    @SerializedName( "records" )
    public int[] records;

    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof BandHeart )
        {
            BandHeart data = ( BandHeart ) obj;
            // Throws if date is null; it starts as the empty string.
            if( date.equals( data.date ) )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return date.hashCode();
    }
}
