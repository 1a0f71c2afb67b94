/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.devicemonitor.SensorMonitor), which
 * no registry serves. There are no motion sensors to watch here, so no shake, tilt or heading
 * event is ever reported.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.content.Context;

public class SensorMonitor {
    public SensorMonitor(Context context, SensorListener listener) {
    }

    public void startHeading() {
    }

    public void startShake() {
    }

    public void startTilt() {
    }

    public void stopHeading() {
    }

    public void stopShake() {
    }

    public void stopTilt() {
    }

    public void stopAll() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
