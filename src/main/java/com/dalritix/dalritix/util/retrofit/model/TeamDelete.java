/*
 * Gson response model with a string result and its own nested Error holding an int code, a type
 * and a message.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class TeamDelete {
    @Data
    public class Error {
        @SerializedName("code")
        private int code;

        @SerializedName("type")
        private String type;

        @SerializedName("message")
        private String message;
    }

    @SerializedName("result")
    private String result;

    /**
     * Resolves to the nested TeamDelete.Error declared above.
     */
    @SerializedName("error")
    private Error error;
}
