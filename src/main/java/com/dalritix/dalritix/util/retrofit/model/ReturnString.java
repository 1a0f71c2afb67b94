/*
 * Gson response wrapper for a single string result and an error object.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ReturnString {

    @SerializedName("result")
    private String result;

    @SerializedName("error")
    private Error error;

}
