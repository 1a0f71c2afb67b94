/*
 * Holds one band alarm read from JSON, where the repeat key fills day, alongside hour and minute,
 * plus an unmapped updateAt.
 */
package com.dalritix.dalritix.model;

import com.google.gson.annotations.SerializedName;

public class BandAlarm
{
    @SerializedName( "id" )
    public int id = 0;

    @SerializedName( "repeat" )
    public int day = 0;

    @SerializedName( "hour" )
    public int hour = 0;

    @SerializedName( "min" )
    public int minute = 0;

    public long updateAt;

}
