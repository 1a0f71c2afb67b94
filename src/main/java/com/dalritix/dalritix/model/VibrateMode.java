/*
 * Pairs a vibration mode name with its index, both set by the constructor.
 */
package com.dalritix.dalritix.model;

public class VibrateMode
{
    public String modeName;
    public int modeIndex;

    public VibrateMode( String name, int index )
    {
        modeName = name;
        modeIndex = index;
    }
}
