// Stand-in for MPAndroidChart (com.github.mikephil.charting.data.PieData): the chart's data,
// one data set.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : dataSet.getValues()) sum += Math.abs(e.getValue());
        return sum;
    }
}
