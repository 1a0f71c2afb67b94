/*
 * Gson response model for a list of teams, each with a name and id string, plus an error object.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class MyTeamListInfo {
    @Data
    public class MyTeamModel {
        @SerializedName("name")
        private String name;
        @SerializedName("id")
        private String id;
    }

    @SerializedName("result")
    private ArrayList<MyTeamModel> result;

    @SerializedName("error")
    private Error error;

    /**
     * Builds an empty MyTeamModel tied to this instance, since the non-static inner class needs an
     * enclosing object to be created.
     */
    public MyTeamModel getMyTeamModel() {
        return new MyTeamModel();
    }

}
