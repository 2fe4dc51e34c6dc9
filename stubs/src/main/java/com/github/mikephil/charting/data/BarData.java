// Stand-in for MPAndroidChart's BarData (not served by any registry here): the bar sets a chart
// draws, in the order given (a later set is drawn over an earlier one).
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets.clone());
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
