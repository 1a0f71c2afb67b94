/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.core.AdAttributes), which no registry serves.
 * The attributes of an ad; the in-tree OrmmaBridge only passes them on.
 */
package com.fsn.cauly.core;

public class AdAttributes {
}
