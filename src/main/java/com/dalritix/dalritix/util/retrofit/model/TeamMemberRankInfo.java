/*
 * Gson maps a JSON reply onto this Lombok data class: a list of ranked entries, a single entry
 * under its own key for the caller, and an error. RankInfo and Me declare the same six string
 * fields but are distinct types, so one cannot stand in for the other.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class TeamMemberRankInfo {

    @SerializedName("result")
    private ArrayList<RankInfo> result;
    /**
     * Filled from the "me" key, apart from the result list.
     */
    @SerializedName("me")
    private Me me;
    @SerializedName("error")
    private Error error;


    @Data
    public class RankInfo {

        /**
         * Step, team date and expiry are kept as raw strings, with no number or date parsing.
         */
        @SerializedName("step")
        private String step;
        @SerializedName("owner")
        private String owner;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("profileUrl")
        private String profileUrl;
        @SerializedName("teamDate")
        private String teamDate;
        @SerializedName("expiredAt")
        private String expiredAt;

    }

    @Data
    public class Me {
        @SerializedName("step")
        private String step;
        @SerializedName("owner")
        private String owner;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("profileUrl")
        private String profileUrl;
        @SerializedName("teamDate")
        private String teamDate;
        @SerializedName("expiredAt")
        private String expiredAt;

    }


}
