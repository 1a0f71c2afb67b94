/*
 * Timeline comment that keeps its date both as a string and as a DateTime, with a User that starts
 * non-null.
 */
package com.dalritix.dalritix.util.network.model;

import org.joda.time.DateTime;

public class TimelineComment {
    public String id;
    public String body;
    public String dateString;
    public DateTime dateTime;
    public User user = new User();
}
