/*
 * Serializable pair of latitude and longitude doubles, both 0.0 until set.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

public class LatLng implements Serializable {
    public double lat;
    public double lng;

}
