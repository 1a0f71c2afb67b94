/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.devicemonitor.BDNetworkMonitor),
 * which no registry serves. Reports the current network kind ("wifi", "cell" or "offline") once
 * when started; it does not watch for changes.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BDNetworkMonitor {
    private final Context context;
    private final NetworkListener listener;

    public BDNetworkMonitor(Context context, NetworkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public String getNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "offline";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cell";
    }

    public void start() {
        listener.fireNetworkEvent(getNetwork());
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
