// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the chart library
// is not served by the registries): whether the chart's description text is shown.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
