/*
 * Gson fills this from a like response's JSON keys, a result object and an error, with Lombok-made
 * accessors.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TimelineLike {
    @SerializedName("result")
    private Result result;

    @SerializedName("error")
    private Error error;

    @Data
    public class Result {
        @SerializedName("cancelLike")
        private boolean cancelLike;
    }
}
