/*
 * Serializable category holding its brands. brandList starts empty, so it is non-null on new
 * instances.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopCategory implements Serializable {
    public String id;
    public String title;
    public String imageUrl;
    public ArrayList<ShopBrand> brandList = new ArrayList<>();
}
