/*
 * Holds one decoded timeline response: a list of posts, a list of like strings, a notice and an
 * error object, each bound to its JSON key by @SerializedName. Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString, so the classes have no hand-written methods.
 * Gson leaves any field missing from the JSON as null, so readers must check before use.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class Timelineinfo {

    @SerializedName("result")
    private ArrayList<TimelineModel> result;

    @SerializedName("likes")
    private ArrayList<String> likes;

    @SerializedName("notice")
    private Notice notice;

    @SerializedName("error")
    private Error error;

    @Data
    public static class TimelineModel {

        /**
         * Gson matches this key exactly as written, so the JSON must use this spelling.
         */
        @SerializedName("exprieAt")
        private String exprieAt;
        /**
         * Counts are typed as String, so a JSON number arrives as its text and must be parsed
         * before arithmetic.
         */
        @SerializedName("likeCount")
        private String likeCount;
        @SerializedName("imageUrls")
        private ArrayList<String> imageUrls;
        @SerializedName("profileUrl")
        private String profileUrl;
        @SerializedName("date")
        private String date;
        @SerializedName("commentCount")
        private String commentCount;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("owner")
        private String owner;
        @SerializedName("team")
        private String team;
        @SerializedName("id")
        private String id;
        @SerializedName("hitCount")
        private String hitCount;
        @SerializedName("body")
        private String body;
        @SerializedName("title")
        private String title;
        @SerializedName("teamName")
        private String teamName;
        @SerializedName("address")
        private String address;

    }

    @Data
    public static class Notice {
        @SerializedName("title")
        private String title;

        @SerializedName("detail")
        private String detail;

    }
}
