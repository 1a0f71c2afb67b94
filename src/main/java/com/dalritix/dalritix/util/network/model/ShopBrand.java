/*
 * Serializable brand with an id, title and image URL; serialVersionUID fixes its serialized form.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

public class ShopBrand implements Serializable {
    private static final long serialVersionUID = -3602276225316113019L;

    public String id;
    public String title;
    public String imageUrl;
}
