/*
 * Holds one promotion image from JSON with its type, image URL and detail URL.
 */
package com.dalritix.dalritix.model;

import com.google.gson.annotations.SerializedName;

public class PromotionImage
{
    @SerializedName( "type" )
    public String type = "";

    @SerializedName( "imageUrl" )
    public String imageUrl = "";

    @SerializedName( "detailUrl" )
    public String detailUrl = "";

    /**
     * Read from order; stays -1 when that key is absent.
     */
    @SerializedName( "order" )
    public int index = -1;
}
