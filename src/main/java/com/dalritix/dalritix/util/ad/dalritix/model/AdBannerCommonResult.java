package com.dalritix.dalritix.util.ad.dalritix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the banner view report: whether the server took it.
 */
@Deprecated
public class AdBannerCommonResult {

    @SerializedName("result")
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
