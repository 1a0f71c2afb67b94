/*
 * Holds the JSON reply for one timeline post as Gson binds it: the post itself, its comments, a
 * like record and an error object, each read from the key named in its @SerializedName annotation.
 * Lombok's @Data supplies getters, setters, equals, hashCode and toString, so the classes declare
 * fields only. Most values, counts and ids included, are kept as strings, and callers convert
 * them.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class TimelineDetailInfo
{
    /**
     * One entry per element of the JSON "comments" array, kept in array order.
     */
    @SerializedName("comments")
    private ArrayList<CommentModel> comments;

    @SerializedName("result")
    private Result result;

    @SerializedName("like")
    private Like like;

    @SerializedName("error")
    private Error error;

    @Data
    public class Result
    {
        @SerializedName("expiredAt")
        private String expiredAt;

        /**
         * Counts arrive as strings, so they must be parsed before any arithmetic.
         */
        @SerializedName("likeCount")
        private String likeCount;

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

        @SerializedName("show")
        private String show;

        /**
         * Bound from a JSON boolean, unlike the string fields around it.
         */
        @SerializedName("like")
        private boolean like = false;

        /**
         * One string per image, in the order of the JSON array.
         */
        @SerializedName("imageUrls")
        private ArrayList<String> imageUrls;

        @SerializedName("address")
        private String address;
    }

    @Data
    public class Like
    {
        @SerializedName("teamTimeline")
        private String teamTimeline;

        @SerializedName("owner")
        private String owner;

        @SerializedName("date")
        private String date;

        @SerializedName("timeline")
        private String timeline;
    }

    @Data
    public class Error
    {
        @SerializedName("code")
        private String code;

        @SerializedName("type")
        private String type;

        @SerializedName("message")
        private String message;
    }

     @Data
    public class CommentModel
    {
        @SerializedName("date")
        private String date;

        @SerializedName("nickname")
        private String nickname;

        /**
         * Read as an int here, whereas Result.expiredAt is kept as a String, so the two need
         * different handling.
         */
        @SerializedName("expiredAt")
        private int expiredAt;

        @SerializedName("teamTimeline")
        private String teamTimeline;

        @SerializedName("owner")
        private String owner;

        @SerializedName("profileUrl")
        private String profileUrl;

        @SerializedName("id")
        private String id;

        @SerializedName("body")
        private String body;
    }
}
