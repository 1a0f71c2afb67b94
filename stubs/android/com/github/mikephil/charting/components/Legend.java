// Stand-in for MPAndroidChart v3 (com.github.mikephil.charting.components.Legend), not served here.
// Keeps the settings the app hands it.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        NONE
    }

    private boolean mEnabled = true;
    private LegendForm mForm;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}
