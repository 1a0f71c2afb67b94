/*
 * Gson-mapped lottery result with win and gameItem flags and image and detail URLs.
 */
package com.dalritix.dalritix.util.network.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SupplyLotto {
    /**
     * Gson keeps these initializers when keys are missing, so the strings default to empty and the
     * flags to false.
     */
    @SerializedName("win")
    public boolean win = false;

    @SerializedName("type")
    public String type = "";

    @SerializedName("imageUrl")
    public String imageUrl = "";

    @SerializedName("detailUrl")
    public String detailUrl = "";

    @SerializedName("gameItem")
    public boolean gameItem = false;

}
