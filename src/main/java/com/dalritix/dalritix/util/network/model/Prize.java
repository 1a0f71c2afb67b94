package com.dalritix.dalritix.util.network.model;

public class Prize {
    public String id;
    public String title;
    /**
     * point is a String here, unlike the int point fields elsewhere.
     */
    public String point;
    public String imageUrl;
}
