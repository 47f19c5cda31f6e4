// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (the chart library is not
// served by the registries): the data set a pie chart draws.
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
