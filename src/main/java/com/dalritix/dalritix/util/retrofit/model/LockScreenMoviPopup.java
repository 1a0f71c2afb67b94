/*
 * Gson response model whose result carries a url and an imageUrl string next to an error object;
 * Lombok @Data generates the getters and setters.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class LockScreenMoviPopup {
    @Data
    public class Result {
        @SerializedName("url")
        private String url;

        @SerializedName("imageUrl")
        private String imageUrl;


    }

    @SerializedName("result")
    private Result result;

    @SerializedName("error")
    private Error error;

}
