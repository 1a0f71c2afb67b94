/*
 * Gson reads a report call's JSON result key into one boolean.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TimelineReport {

    @SerializedName("result")
    private boolean result;

}
