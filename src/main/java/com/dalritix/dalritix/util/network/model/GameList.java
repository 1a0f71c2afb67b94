/*
 * Game list entry mapped from JSON by Gson, with each field bound to the key of the same name.
 */
package com.dalritix.dalritix.util.network.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GameList{

    @SerializedName("bgImageUrl")
    public String bgImageUrl;

    /**
     * Dates arrive as strings and are not parsed here.
     */
    @SerializedName("endDate")
    public String endDate;

    @SerializedName("iconImageUrl")
    public String iconImageUrl;

    @SerializedName("locked")
    public boolean locked;

    @SerializedName("manualImageUrl")
    public String manualImageUrl;

    /**
     * Gson runs the implicit no-arg constructor, so field initializers survive when a key is
     * absent; order and itemCount then stay 0.
     */
    @SerializedName("order")
    public int order = 0;

    @SerializedName("startDate")
    public String startDate;

    @SerializedName("updated")
    public String updated;

    @SerializedName("url")
    public String url;

    @SerializedName("id")
    public String id;

    @SerializedName("itemCount")
    public int itemCount = 0;

}
