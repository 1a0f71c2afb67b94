/*
 * Serializable step bet with its date range and its participant, point, limit, dropout and prize
 * values.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class StepBet implements Serializable {
    public String id;
    /**
     * Joda DateTime is serializable, so these fields do not block serializing the bet.
     */
    public DateTime startDate;
    public DateTime endDate;
    public int participants;
    public int point;
    public int limit;
    public int dropout;
    public String bgUrl;
    public int prize;
    public boolean participation = false; // 참여중인경우 true
}
