// Stand-in for MPAndroidChart (not served by any registry here), under the name its callers write:
// the bar sets a chart draws, in the order given (a later set is drawn over an earlier one).
package f7;

import java.util.Arrays;
import java.util.List;

public class a_2 {
    private final List<b_2> dataSets;

    public a_2(b_2... dataSets) {
        this.dataSets = Arrays.asList(dataSets.clone());
    }

    public List<b_2> getDataSets() {
        return dataSets;
    }
}
