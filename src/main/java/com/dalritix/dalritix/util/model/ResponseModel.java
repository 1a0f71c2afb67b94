/*
 * Read-only holder for an id, a kind and a long URL. Nothing in the class assigns these fields, so
 * they stay null until reflection fills them.
 */
package com.dalritix.dalritix.util.model;

@SuppressWarnings("unused")
public class ResponseModel {

    private String id;
    private String kind;
    private String longUrl;

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getLongUrl() {
        return longUrl;
    }
}
