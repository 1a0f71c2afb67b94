/*
 * Holds the reply to an add-comment request as Gson reads it: the "result" object fills the inner
 * Result, and "error" fills the shared Error type. Lombok's @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AddCommentInfo {
    @SerializedName("result")
    private AddCommentInfo.Result result;
    @SerializedName("error")
    private Error error;


    /**
     * Every field is kept as the raw JSON text, including date and expiredAt.
     */
    @Data
    public class Result {
        @SerializedName("teamTimeline")
        private String teamTimeline;
        @SerializedName("owner")
        private String owner;
        @SerializedName("body")
        private String body;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("profileUrl")
        private String profileUrl;
        @SerializedName("id")
        private String id;
        @SerializedName("date")
        private String date;
        @SerializedName("expiredAt")
        private String expiredAt;
    }
}
