/*
 * Serializable coupon record that can also serve as a section entry in a list, chosen by the type
 * field.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Coupon implements Serializable {
    /**
     * A fixed value keeps serialized coupons readable as long as field changes stay compatible.
     */
    private static final long serialVersionUID = -6001075645393844064L;

    /**
     * Values for type: TYPE_ITEM marks a real coupon and TYPE_SECTION a section entry. New
     * instances default to TYPE_ITEM.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;

    public String id;
    public String prizeId;
    public String brand;
    public String title;
    public String imageUrl;
    public String description;
    public DateTime date;
    public String pin;
    public String expire;
    public int status = 0;
    public int delay = 0;
    public int remain = 0;
    public boolean used = false;
    public int type = TYPE_ITEM;


}
