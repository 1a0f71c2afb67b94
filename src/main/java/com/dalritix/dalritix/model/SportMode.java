/*
 * Names a sport mode with its base drawable name and code; isSelect marks selection and starts
 * false.
 */
package com.dalritix.dalritix.model;

public class SportMode
{
    public String name;
    public String baseDrawableName;
    public int modeCode;
    public boolean isSelect = false;

    public SportMode( String name, String baseDrawableName, int modeCode )
    {
        this.name = name;
        this.baseDrawableName = baseDrawableName;
        this.modeCode = modeCode;
    }
}
