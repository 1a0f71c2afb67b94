/*
 * Serializable news item holding a title, company, type, image URL and URL; every field starts
 * null.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

public class News implements Serializable {
    private static final long serialVersionUID = -1124372422104585609L;

    public String title;
    public String company;
    public String type;
    public String imageUrl;
    public String url;
}
