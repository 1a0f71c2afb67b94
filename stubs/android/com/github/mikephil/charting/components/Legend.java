// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.Legend), not served here.
// Takes the settings the app hands it; the stand-in charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        NONE
    }

    public void setEnabled(boolean enabled) {
    }

    public void setForm(LegendForm form) {
    }
}
