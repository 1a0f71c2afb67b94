/*
 * Holds one sleep segment read from JSON, with start and end times, type, index and date parts,
 * plus an unmapped timeCode and save and create times.
 */
package com.dalritix.dalritix.model;

import com.google.gson.annotations.SerializedName;

public class BandSleep
{
    @SerializedName( "start_time" )
    public int startTime = 0;

    @SerializedName( "end_time" )
    public int endTime = 0;

    @SerializedName( "sleep_type" )
    public int sleepType = 0;

    @SerializedName( "index" )
    public int index = 0;

    @SerializedName( "year" )
    public int year = 0;

    @SerializedName( "month" )
    public int month = 0;

    @SerializedName( "day" )
    public int day = 0;

    public int timeCode = 0;

    public String saveTime = "";
    public String createTime = "";

    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof BandSleep )
        {
            BandSleep sleep = ( BandSleep ) obj;
            // Equality and hashCode both use saveTime alone, so segments with the same saveTime
            // collapse to one in a set even if their times differ.
            if( saveTime.equals( sleep.saveTime ) )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return saveTime.hashCode();
    }

}
