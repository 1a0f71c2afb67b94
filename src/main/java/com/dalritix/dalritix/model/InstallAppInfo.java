/*
 * Describes an installed app by icon, name and package, enabled by default.
 */
package com.dalritix.dalritix.model;

import android.graphics.drawable.Drawable;

public class InstallAppInfo
{
    public Drawable icon;
    public String name;
    public String appPackage;
    public int isEnabled = 1;
}
