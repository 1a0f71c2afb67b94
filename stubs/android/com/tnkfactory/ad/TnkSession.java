/*
 * Stand-in for the Tnk offerwall SDK (com.tnkfactory.ad.TnkSession), which no registry serves.
 * The stand-in has no ads and grants no points: the advertise count answers {0, 0}, the point
 * balance answers 0, and a purchase fails for want of points. Answers arrive on the main looper
 * after a short delay, like an SDK answer that needs a round trip to its server.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TnkSession {
    private static String userName;

    public static void setUserName(Context context, String name) {
        userName = name;
    }

    public static AdListView createAdListView(Context context, TnkLayout layout) {
        return new AdListView(context, layout);
    }

    /**
     * Answers int[]{number of ads, points they offer}.
     */
    public static void queryAdvertiseCount(Context context, boolean showProgress, ServiceCallback callback) {
        answer(context, callback, new int[]{0, 0});
    }

    /**
     * Answers the Integer point balance of the user.
     */
    public static void queryPoint(Context context, boolean showProgress, ServiceCallback callback) {
        answer(context, callback, Integer.valueOf(0));
    }

    public static void purchaseItem(final Context context, int point, String itemId, boolean showProgress, final ServiceCallback callback) {
        final Throwable error = new IllegalStateException("not enough points for " + itemId + " (" + point + "), user " + userName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(context, error);
            }
        });
    }

    private static final long ROUND_TRIP_MS = 200;

    private static void answer(final Context context, final ServiceCallback callback, final Object result) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onReturn(context, result);
            }
        }, ROUND_TRIP_MS);
    }
}
