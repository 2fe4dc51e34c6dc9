// Stand-in for MPAndroidChart (not served by any registry here), under the name its callers write:
// names the x axis positions 0, 1, 2, ... by the labels given.
package g7;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final List<String> labels;

    public c_2(List<String> labels) {
        this.labels = new ArrayList<>(labels);
    }

    /** The label at the nearest whole position, or "" outside the labels. */
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
