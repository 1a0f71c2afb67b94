/*
 * Shop item with a price, validity and expiry, which can also serve as a section entry through
 * type.
 */
package com.dalritix.dalritix.util.network.model;

import org.joda.time.DateTime;

public class ShopItem {
    /**
     * type takes TYPE_ITEM, the default, or TYPE_SECTION, the same values Coupon uses.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;

    public String id;
    public String category;
    public String brand;
    public String title;
    public String description;
    public String imageUrl;
    public int price;
    public int validity;
    public DateTime expireAt;
    public int delay = 0;
    public int type = TYPE_ITEM;

}
