// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.Description), not served here.
// The app reaches it through getDescription() and only switches it off.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
