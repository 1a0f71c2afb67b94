/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.controls.BridgeAction), which no
 * registry serves.
 */
package com.fsn.cauly.blackdragoncore.controls;

public enum BridgeAction {
    OPEN,
    OPEN_MAP
}
