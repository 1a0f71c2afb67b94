/*
 * Holds a memo with a twelve-digit date string that getDate turns into a DateTime.
 */
package com.dalritix.dalritix.model;

import org.joda.time.DateTime;

public class BandSchedule
{
    public String memo;
    public String date;  // year month day hour minute

    public DateTime getDate()
    {
        DateTime time = new DateTime();
        // For 201903151230 this gives 2019-03-15 12:30; seconds and milliseconds keep the current
        // time's values, and a shorter or non-numeric string throws.
        return time.withYear( Integer.parseInt( date.substring(0, 4) ) ).withMonthOfYear( Integer.parseInt( date.substring( 4, 6 ) ) )
            .withDayOfMonth( Integer.parseInt( date.substring( 6, 8 ) ) ).withHourOfDay( Integer.parseInt( date.substring( 8, 10 ) ) )
            .withMinuteOfHour( Integer.parseInt( date.substring( 10, 12 ) ) );
    }
}
