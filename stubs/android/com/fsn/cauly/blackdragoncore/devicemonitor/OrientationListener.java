/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.devicemonitor.OrientationListener),
 * which no registry serves. Implemented by the in-tree OrmmaBridge.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

public interface OrientationListener {
    void fireOrientationEvent(int degree);
}
