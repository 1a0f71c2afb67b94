/*
 * Wraps a JSON reply whose "result" key holds a list of strings.
 */
package com.dalritix.dalritix.util.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import lombok.Data;

@Data
public class TimelineImageStorage
{
    @SerializedName("result")
    private ArrayList<String> result;
}
