/*
 * Gson model of one banner. The class has a default constructor, so Gson keeps the field
 * initializers, and keys missing from the reply leave null, or "5" for refresh.
 */
package com.dalritix.dalritix.util.ad.dalritix.model;

import com.google.gson.annotations.SerializedName;

public class AdBanner {
    @SerializedName("id")
    public String id = null;

    @SerializedName("imageUrl")
    public String imageUrl = null;

    @SerializedName("detailUrl")
    public String detailUrl = null;

    @SerializedName("partner")
    public String partner = null;

    @SerializedName("refresh")
    public String refresh = "5"; // 기본값
}
