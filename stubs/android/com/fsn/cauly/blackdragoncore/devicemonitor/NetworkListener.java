/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.devicemonitor.NetworkListener),
 * which no registry serves. Implemented by the in-tree OrmmaBridge.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

public interface NetworkListener {
    void fireNetworkEvent(String network);
}
