/*
 * Describes a failed call by code, type and message; each response model holds one under its
 * "error" key.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Error {
    @SerializedName("code")
    private String code;

    @SerializedName("type")
    private String type;

    @SerializedName("message")
    private String message;
}
