/*
 * Gson maps a JSON reply onto this Lombok data class: a member list, a list of friend entries, a
 * member count held as text, and an error.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class TeamMemberInfo {

    @SerializedName("result")
    private ArrayList<MemberModel> result;
    @SerializedName("friends")
    private ArrayList<FriendModel> friends;
    @SerializedName("memberCount")
    private String memberCount;
    @SerializedName("error")
    private Error error;

    /**
     * Each call returns a new empty FriendModel bound to this instance, not an entry from friends.
     */
    public FriendModel getFriendModel() {
        return new FriendModel();
    }


    @Data
    public class MemberModel {

        @SerializedName("owner")
        private String owner;

        @SerializedName("nickname")
        private String nickname;

        @SerializedName("profileUrl")
        private String profileUrl;

        /**
         * Has no SerializedName annotation; stays 0 when not set.
         */
        private int friendStatus;

    }

    @Data
    public class FriendModel {
        @SerializedName("id")
        private String id;
        @SerializedName("status")
        private String status;

    }


}
