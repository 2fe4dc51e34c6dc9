// Stand-in for MPAndroidChart (not served by any registry here): the text a chart writes in its
// bottom right corner. Callers never name this type; they reach it through the chart's description.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    /** Sets the text. */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
