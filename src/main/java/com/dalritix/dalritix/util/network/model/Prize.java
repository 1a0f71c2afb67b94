/*
 * Serializable prize with an id, title, image URL and a point value kept as a string.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

public class Prize implements Serializable {
    public String id;
    public String title;
    public String point;
    public String imageUrl;
}
