// Stand-in for MPAndroidChart (not served by any registry here): a chart's left or right value axis.
// Callers never name this type.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean enabled = true;
    private boolean drawAxisLine = true;

    /** Whether the axis, its labels and its lines are drawn. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Lets the axis start where the data does again. */
    public void resetAxisMinimum() {
        axisMinimum = Float.NaN;
    }

    /** Whether the axis line is drawn. */
    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }
}
