/*
 * Stand-in for the Tnk offerwall SDK (com.tnkfactory.ad.ServiceCallback), which no registry
 * serves. TnkSession answers its queries through it.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.util.Log;

public abstract class ServiceCallback {
    public abstract void onReturn(Context context, Object result);

    public void onError(Context context, Throwable e) {
        Log.w("TnkSession", "service error", e);
    }
}
