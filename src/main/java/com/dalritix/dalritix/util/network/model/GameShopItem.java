/*
 * Gson-mapped shop item with an image, a price, a count and a promoted value.
 */
package com.dalritix.dalritix.util.network.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GameShopItem {

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("price")
    public int price;

    @SerializedName("count")
    public int count = 0;

    @SerializedName("promoted")
    public int promoted = 0;

    /**
     * Runs before Gson fills the fields, so a missing price stays 0 and a missing imageUrl stays
     * empty.
     */
    public GameShopItem(){
        price = 0;
        imageUrl = "";
    }
}
