/*
 * Holds a ranking response mapped by Gson: a list of team entries, a single "me" entry and an
 * error object; Lombok's @Data generates the accessors.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class TeamRank {
    @SerializedName("result")
    private ArrayList<TeamRankInfo> result;

    @SerializedName("me")
    private Me me;

    @SerializedName("error")
    private Error error;

    /**
     * Read from the "me" key; besides what list entries carry, it adds team and expiredAt, both
     * kept as unparsed strings.
     */
    @Data
    public class Me {
        @SerializedName("step")
        private String step;

        @SerializedName("team")
        private String team;

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("expiredAt")
        private String expiredAt;
    }

    @Data
    public class TeamRankInfo {
        @SerializedName("step")
        private String step;

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;
    }
}
