/*
 * Stand-in for the Adpopcorn SDK (com.igaworks.adpopcorn.IgawAdpopcornExtension), which no
 * registry serves. Flags are accepted and dropped; the custom offerwall layout it is handed
 * shows its plain, empty list (the stand-in has no ads and grants no points).
 */
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.activity.layout.ApOfferWallLayout;

public class IgawAdpopcornExtension {
    public static void setCashRewardAppFlag(Context context, boolean flag) {
    }

    public static void setCustomOfferwallLayout(Context context, ApOfferWallLayout layout) {
        layout.show();
    }

    public static void setOfferwallImpressions(Context context) {
    }

    public static void useFlagShowWhenLocked(Context context, boolean flag) {
    }
}
