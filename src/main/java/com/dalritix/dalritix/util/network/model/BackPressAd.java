/*
 * Serializable ad entry whose redirect URL is built from its detail URL plus an optional key
 * parameter.
 */
package com.dalritix.dalritix.util.network.model;

import android.text.TextUtils;

import java.io.Serializable;

public class BackPressAd implements Serializable {

    public String key = "";
    public String value = "";
    public String detailUrl = "";
    public String imageUrl = "";

    /**
     * Appends "&key=" with no value only when key is non-null and non-empty. For detailUrl
     * "page?a=1" and key "ref" the result is "page?a=1&ref=", while an empty or null key returns
     * detailUrl unchanged.
     */
    public String getRedirectUrl(){
        String returnValue = detailUrl;

        if(!TextUtils.isEmpty(key))
            returnValue += ("&" + key + "=");

        return returnValue;
    }

}
