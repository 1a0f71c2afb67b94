/*
 * One day's step total, with a records list that stays null until assigned.
 */
package com.dalritix.dalritix.util.network.model;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Stat {
    public DateTime date;
    public int steps;
    public ArrayList<Integer> records;

}
