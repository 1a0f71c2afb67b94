/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.devicemonitor.LocationMonitor),
 * which no registry serves. There is no location service to watch here: start() fails, and
 * hasPermission() tells whether that is for want of the location permission.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class LocationMonitor {
    private final Context context;

    public LocationMonitor(Context context) {
        this.context = context;
    }

    public boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean start() {
        return false;
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
