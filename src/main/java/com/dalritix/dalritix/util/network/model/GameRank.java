/*
 * Gson-mapped game ranking row; rank and score are kept as strings exactly as received.
 */
package com.dalritix.dalritix.util.network.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GameRank{

    @SerializedName("game")
    public String game;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("owner")
    public String owner;

    @SerializedName("paid")
    public boolean paid ;

    @SerializedName("profileUrl")
    public String profileUrl;

    @SerializedName("rank")
    public String rank;

    @SerializedName("reward")
    public int reward;

    @SerializedName("score")
    public String score = null;

    /**
     * Gson calls this constructor before filling fields, so nickname, profileUrl and game stay
     * empty rather than null when their keys are missing, while score remains null.
     */
    public GameRank(){
        nickname = "";
        profileUrl = "";
        game = "";
    }

}
