// Stand-in for MPAndroidChart's XAxis (not served by any registry here): a chart's x axis, labelled
// below the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis extends AxisBase {

    /** Where the x labels go: below the bars, the one place this stand-in draws them. */
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private float labelRotationAngle;
    private int labelCount = 6;
    private boolean forceLabelCount;
    private IndexAxisValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** The angle of the labels, in degrees. */
    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    /** How many labels at most; with force, exactly that many, spread over the axis. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabelCount = force;
    }

    /** Turns positions into label text. */
    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelCount() {
        return forceLabelCount;
    }

    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
