// Stand-in for MPAndroidChart (not served by any registry here): a chart's left or right value axis.
// Callers never name this type; the members carry the names the callers write, with the meaning
// this stand-in gives them.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean enabled = true;
    private boolean drawAxisLine = true;

    /** Whether the axis, its labels and its lines are drawn. */
    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    /** Lets the axis start where the data does again. */
    public void F() {
        axisMinimum = Float.NaN;
    }

    /** Whether the axis line is drawn. */
    public void J(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }
}
