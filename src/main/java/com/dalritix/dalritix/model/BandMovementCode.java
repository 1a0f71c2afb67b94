/*
 * Pairs a day-of-week label with its integer code, both set by the constructor.
 */
package com.dalritix.dalritix.model;

public class BandMovementCode
{
    public String dayOfWeek;
    public int dayOfWeekCode = 0;

    public BandMovementCode( String dayOfWeek, int code )
    {
        this.dayOfWeek = dayOfWeek;
        dayOfWeekCode = code;
    }
}
