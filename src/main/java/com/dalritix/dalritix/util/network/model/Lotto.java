/*
 * Serializable lottery entry with a point value, a participant count and a list of winners.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Lotto implements Serializable {
    private static final long serialVersionUID = 6831048381659662590L;

    public String id;
    public String title;
    public String description;
    public String imgUrl;
    public String detailImgUrl;
    public int point;
    public int pariticipants = 0;
    /**
     * Starts as an empty list, so on a new instance it is non-null and callers can add winners
     * directly.
     */
    public ArrayList<User> winnerList = new ArrayList<>();
}
