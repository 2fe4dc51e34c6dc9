// Stand-in for MPAndroidChart (not served by any registry here): what the x axis and the y axes share.
// Callers never name this type; the members carry the names the callers write.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class AxisBase {
    private int textColor = Color.BLACK;
    private int gridColor = Color.LTGRAY;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private Typeface typeface = Typeface.DEFAULT;
    private float textSize = 10f;
    private float granularity;
    /** NaN: the axis starts where the data does. */
    float axisMinimum = Float.NaN;

    /** The label colour. */
    public void h(int color) {
        textColor = color;
    }

    /** The colour of the lines drawn across the chart at each label. */
    public void L(int color) {
        gridColor = color;
    }

    /** The colour of the axis line. */
    public void G(int color) {
        axisLineColor = color;
    }

    /** The width of the axis line, in dp. */
    public void H(float width) {
        axisLineWidth = width;
    }

    /** The label typeface. */
    public void j(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The label size, in dp. */
    public void i(float size) {
        textSize = size;
    }

    /** The smallest step between two labels. */
    public void K(float granularity) {
        this.granularity = granularity;
    }

    /** Where the axis starts. */
    public void I(float minimum) {
        axisMinimum = minimum;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getGranularity() {
        return granularity;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
