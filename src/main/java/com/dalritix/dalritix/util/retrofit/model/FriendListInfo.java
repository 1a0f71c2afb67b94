/*
 * Maps a friend-list reply: Gson turns the "result" array into UserInfo entries and reads "error"
 * into the shared Error.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class FriendListInfo {
    /**
     * An empty JSON array gives an empty list, while a missing key leaves this null.
     */
    @SerializedName("result")
    private ArrayList<FriendListInfo.UserInfo> result;
    @SerializedName("error")
    private Error error;


    @Data
    public class UserInfo {
        @SerializedName("friend")
        private String friend;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("profileUrl")
        private String profileUrl;
        @SerializedName("phone")
        private String phone;
        @SerializedName("status")
        private String status;
    }
}
