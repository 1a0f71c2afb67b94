/*
 * Stand-in for the Adpopcorn SDK (com.igaworks.adpopcorn.IgawAdpopcorn), which no registry serves.
 */
package com.igaworks.adpopcorn;

import android.content.Context;

public class IgawAdpopcorn {
    public static void setSensorLandscapeEnable(Context context, boolean enable) {
    }
}
