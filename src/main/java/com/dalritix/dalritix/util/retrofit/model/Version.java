/*
 * Holds a server response that Gson fills from JSON, binding each field to the key named in its
 * @SerializedName. Lombok's @Data generates the accessors, equals, hashCode and toString. Nested
 * JSON objects map to the inner classes, which also carry @Data.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Version {

    /**
     * Ad source identifiers for the treasure box and the bottom banner, stored as plain strings.
     */
    @Data
    public class AdSource {
        @SerializedName("treasureBox")
        private String treasureBox;

        @SerializedName("bottomBanner")
        private String bottomBanner;
    }

    /**
     * If a key is missing from the JSON, its boolean keeps the Java default of false.
     */
    @Data
    public class ShowMenu {
        @SerializedName("offerwall")
        private boolean offerwall;

        @SerializedName("inviteEvent")
        private boolean inviteEvent;
    }

    @Data
    public class ShowMainBadge {
        @SerializedName("directPoint")
        private boolean directPoint;

        @SerializedName("withFriend")
        private boolean withFriend;

        @SerializedName("raffle")
        private boolean raffle;
    }

    /**
     * If movigame is missing, it stays 0.
     */
    @Data
    public class Interval {
        @SerializedName("movigame")
        private int movigame;
    }

    @SerializedName("totalStep")
    private long totalStep;

    @SerializedName("totalReward")
    private long totalReward;

    @SerializedName("exchangeRate")
    private int exchangeRate;

    /**
     * The value= form binds exactly one key, the same as the shorter form on the other fields.
     */
    @SerializedName(value="popupInterval")
    private int popupInterval;

    @SerializedName("gameItemPopupInterval")
    private int gameItemPopupInterval;

    @SerializedName("adInterval")
    private int adInterval;

    @SerializedName("recommendPoint")
    private int recommendPoint;

    @SerializedName("version")
    private String version;

    @SerializedName("gameUrl")
    private String gameUrl;

    @SerializedName("showMenu")
    private ShowMenu showMenu;

    @SerializedName("adSource")
    private AdSource adSource;

    @SerializedName("showMainBadge")
    private ShowMainBadge showMainBadge;

    @SerializedName("interval")
    private Interval interval;

    @SerializedName("error")
    private Error error;
}
