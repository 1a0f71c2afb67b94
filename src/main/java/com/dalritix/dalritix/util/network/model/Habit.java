/*
 * Serializable habit definition with a title, unit, goal, score, and visibility and alarm flags.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

public class Habit implements Serializable {
    public String id = null;
    public String pageId = null;
    public String title = null;
    public String type = null;
    public String unit = null;
    /**
     * Allocated with seven entries, all false, on construction.
     */
    public boolean[] days = new boolean[7];
    public int goal = 0;
    public int score = 0;
    public boolean isPublic = true;
    public boolean isAlarm = true;

}
