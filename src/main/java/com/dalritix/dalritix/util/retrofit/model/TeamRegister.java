/*
 * Maps a team registration response through Gson: a firstRegister flag, a team result and an error
 * object.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TeamRegister {
    @SerializedName("firstRegister")
    private boolean firstRegister;

    @SerializedName("result")
    private Result result;

    @SerializedName("error")
    private Error error;

    @Data
    public class Result {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        /**
         * Typed as String here, unlike the int participants in search results.
         */
        @SerializedName("participants")
        private String participants;
    }
}
