/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.utils.LogLevel), which no registry
 * serves.
 */
package com.fsn.cauly.blackdragoncore.utils;

public enum LogLevel {
    DEBUG
}
