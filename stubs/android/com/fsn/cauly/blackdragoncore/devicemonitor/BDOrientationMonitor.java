/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.devicemonitor.BDOrientationMonitor),
 * which no registry serves. Reports the display rotation in degrees once when started; it does
 * not watch for changes.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public class BDOrientationMonitor {
    private final Context context;
    private final OrientationListener listener;

    public BDOrientationMonitor(Context context, OrientationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public int getOrientation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public void start() {
        listener.fireOrientationEvent(getOrientation());
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
