/*
 * Gson response model for an invite query, whose result holds point, count and code as strings
 * next to an error object; Lombok @Data generates the accessors.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class InviteState {
    @Data
    public class Result {
        @SerializedName("point")
        private String point;

        @SerializedName("count")
        private String count;

        @SerializedName("code")
        private String code;
    }

    @SerializedName("result")
    private Result result;

    @SerializedName("error")
    private Error error;

}
