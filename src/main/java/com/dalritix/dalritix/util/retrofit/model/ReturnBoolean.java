/*
 * Gson response wrapper for a single boolean result and an error object.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ReturnBoolean {
    @SerializedName("result")
    private boolean result;

    @SerializedName("error")
    private Error error;
}
