/*
 * Binds the JSON key result to one string, left null when absent.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UserImageStorage {

    @SerializedName("result") private String result = null;

}
