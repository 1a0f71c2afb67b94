/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.controls.ViewState), which no
 * registry serves.
 */
package com.fsn.cauly.blackdragoncore.controls;

public enum ViewState {
    DEFAULT,
    EXPANDED,
    FULLSCREEN
}
