/*
 * Gson response model for a list of teams, each carrying id, name and score as strings, plus an
 * error object; Lombok @Data supplies the accessors.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class RecommendTeamInfo {
    @Data
    public class TeamListInfo {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("score")
        private String score;
    }

    @SerializedName("result")
    private ArrayList<TeamListInfo> result;

    @SerializedName("error")
    private Error error;

}
