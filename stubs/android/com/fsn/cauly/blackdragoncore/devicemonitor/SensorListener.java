/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.devicemonitor.SensorListener),
 * which no registry serves. Implemented by the in-tree OrmmaBridge.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

public interface SensorListener {
    void fireShakeEvent();

    void fireTiltEvent(float[] tiltVector);

    void fireHeadingEvent(int degree);
}
