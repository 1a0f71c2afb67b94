/*
 * Serializable timeline post tying together a user, a habit, a location and its counters.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TimelineItem implements Serializable {
    private static final long serialVersionUID = 112624994844298417L;

    public String id;
    /**
     * user, habit and location start as fresh objects, so they are non-null on new instances,
     * while ogTag starts null.
     */
    public User user = new User();
    public Habit habit = new Habit();
    public String title;
    public String body;
    public String imgUrl;
    public String stepBetId;
    public DateTime dateTime;
    /**
     * All four counts start at 0.
     */
    public int commentCount = 0;
    public int likeCount = 0;
    public int addCount = 0;
    public int hitCount = 0;
    public LatLng location = new LatLng();
    public String address;

    public boolean raffle = false;
    public OGTag ogTag = null;
    public boolean isNotice = false;
    public boolean isLike = false;
}
