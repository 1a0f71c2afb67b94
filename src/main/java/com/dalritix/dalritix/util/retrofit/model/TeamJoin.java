/*
 * Gson maps a JSON reply onto this Lombok data class: a first-register flag, a nested owner and
 * name, and an error.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TeamJoin {
    /**
     * Stays false when the key is absent.
     */
    @SerializedName("firstRegister")
    private boolean firstRegister;
    @SerializedName("result")
    private Result result;
    @SerializedName("error")
    private Error error;

    @Data
    public class Result {
        @SerializedName("owner")
        private String owner;
        @SerializedName("name")
        private String name;
    }
}
