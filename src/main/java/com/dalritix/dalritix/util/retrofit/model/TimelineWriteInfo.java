/*
 * Gson maps a timeline post response onto this model: the result object holds the post's fields,
 * each kept as a string, beside an error field, and Lombok's @Data makes the accessors.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TimelineWriteInfo {

    @SerializedName("result")
    private Result result;

    @SerializedName("error")
    private Error error;

    @Data
    public class Result {
        @SerializedName("team")
        private String team;

        @SerializedName("owner")
        private String owner;

        @SerializedName("title")
        private String title;	//포스트 제목

        @SerializedName("body")
        private String body;	//포스트 본문

        @SerializedName("nickname")
        private String nickname;	//닉네임

        @SerializedName("profileUrl")
        private String profileUrl;	//프로필 url

        /**
         * Counts arrive as strings, so callers must parse them before doing arithmetic.
         */
        @SerializedName("hitCount")
        private String hitCount;	//조회수

        /**
         * The expiry and date stay raw strings, and no time format is imposed here.
         */
        @SerializedName("expiredAt")
        private String expiredAt;	//해당글 만료시점

        @SerializedName("show")
        private String show;	//해당글 보임 여부

        @SerializedName("id")
        private String id;	//해당글 id

        @SerializedName("date")
        private String date;	//해당글 작성 타임

        @SerializedName("commentCount")
        private String commentCount;

        @SerializedName("likeCount")
        private String likeCount;
    }
}
