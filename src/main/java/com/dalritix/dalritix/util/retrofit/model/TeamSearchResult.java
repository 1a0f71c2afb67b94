/*
 * Maps a team search response through Gson into a list of matching teams plus an error object,
 * with accessors from Lombok's @Data.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class TeamSearchResult {

    @SerializedName("result")
    private ArrayList<TeamSearchInfo> result;

    @SerializedName("error")
    private Error error;

    @Data
    public class TeamSearchInfo {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        /**
         * Read as an int, so a non-numeric JSON value fails deserialization.
         */
        @SerializedName("participants")
        private int participants;

        @SerializedName("score")
        private String score;
    }

}
