/*
 * Holds band state read from JSON: address, model, firmware version, user body data and the daily
 * step, calorie and distance totals. Each of the three set methods copies one group of fields from
 * another instance, so a partial update touches only that group.
 */
package com.dalritix.dalritix.model;

import com.google.gson.annotations.SerializedName;

public class BandInfo
{

    @SerializedName( "bleAddr" )
    public String macId = "";

    /**
     * Read from the JSON key keyCode, not from a key named battery.
     */
    @SerializedName( "keyCode" )
    public String battery;

    @SerializedName( "model" )
    public String model = "";

    @SerializedName( "age" )
    public int age;

    @SerializedName( "gender" )
    public int gender;

    @SerializedName( "height" )
    public int height;

    @SerializedName( "weight" )
    public int weight;

    /**
     * Stays 10000 until a parsed value or setUserInfo replaces it.
     */
    @SerializedName( "target" )
    public int target = 10000;

    @SerializedName( "oadmode" )
    public int oadMode = 0;

    public BandHeart heartData;

    @SerializedName( "sportSteps" )
    public int steps;

    @SerializedName( "sportCalories" )
    public int calories;

    @SerializedName( "sportDistances" )
    public double distances;

    @SerializedName( "swversion" )
    public String swVersion = "";

    @SerializedName( "intSwversion" )
    public int swVersionInt = 0;

    public String heartData2;
    public String userInfo = "";
    public String v3SleepData = "";
    public String v3SportData = "";
    public String alarm = "";

    public void setBattery( BandInfo data )
    {
        battery = data.battery;
    }

    public void setDailyData( BandInfo data )
    {
        steps = data.steps;
        calories = data.calories;
        distances = data.distances;
    }

    /**
     * Copies target as well as the body data, so the source's target replaces this one.
     */
    public void setUserInfo( BandInfo data )
    {
        age = data.age;
        gender = data.gender;
        height = data.height;
        weight = data.weight;
        target = data.target;
    }
}
