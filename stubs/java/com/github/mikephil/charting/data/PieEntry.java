// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (the chart library is not
// served by the registries): one slice's value.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;

    public PieEntry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
