// Stand-in for MPAndroidChart (not served by any registry here): what the x axis and the y axes share.
// Callers never name this type.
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
    public void setTextColor(int color) {
        textColor = color;
    }

    /** The colour of the lines drawn across the chart at each label. */
    public void setGridColor(int color) {
        gridColor = color;
    }

    /** The colour of the axis line. */
    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    /** The width of the axis line, in dp. */
    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    /** The label typeface. */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The label size, in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** Where the axis starts. */
    public void setAxisMinimum(float minimum) {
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
