/*
 * Holds Open Graph title, description, URL and image values, all null until assigned.
 */
package com.dalritix.dalritix.util.network.model;

public class OGTag {
    public String ogTitle;
    public String ogDescription;
    public String ogUrl;
    public String ogImageUrl;
}
