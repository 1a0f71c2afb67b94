package com.dalritix.dalritix.util.model;

/**
 * Request body of the URL shortener, serialised by Gson as {"longUrl": "..."}.
 */
@SuppressWarnings("unused")
public class RequestModel {

    private String longUrl;

    public RequestModel(String longUrl) {
        this.longUrl = longUrl;
    }
}
