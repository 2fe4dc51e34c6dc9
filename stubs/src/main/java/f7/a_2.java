// Stand-in for MPAndroidChart (not served by any registry here), under the name its callers write:
// the bar sets a chart draws, in the order given (a later set is drawn over an earlier one).
package f7;

import com.github.mikephil.charting.data.BarDataSet;

import java.util.Arrays;
import java.util.List;

public class a_2 {
    private final List<BarDataSet> dataSets;

    public a_2(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets.clone());
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
