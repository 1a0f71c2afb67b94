/*
 * Maps one user's profile reply: Gson fills the inner Profile from the "profile" key and the
 * shared Error from "error". A key missing from the JSON leaves its field null, so either part may
 * be absent.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class FriendInfo {
    @SerializedName("profile")
    private FriendInfo.Profile profile;
    @SerializedName("error")
    private Error error;


    @Data
    public class Profile {
        @SerializedName("id")
        private String id;
        @SerializedName("profileUrl")
        private String profileUrl;
        @SerializedName("nickname")
        private String nickname;
        /**
         * The counts badgeCount, friendCount and requestCount are kept as Strings, so numeric use
         * needs a parse first.
         */
        @SerializedName("badgeCount")
        private String badgeCount;
        @SerializedName("friendCount")
        private String friendCount;
        @SerializedName("requestCount")
        private String requestCount;
        @SerializedName("bgImageUrl")
        private String bgImageUrl;
        @SerializedName("team")
        private String team;
        @SerializedName("teamName")
        private String teamName;
        @SerializedName("updated")
        private String updated;
        @SerializedName("phone")
        private String phone;
        @SerializedName("status")
        private String status;
    }
}
