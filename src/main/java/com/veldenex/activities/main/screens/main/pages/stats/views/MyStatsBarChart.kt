/*
 * Configures a bar chart with a bottom x-axis of rotated labels, no right axis, and a left axis
 * starting at zero with whole-number steps. The other chart views here give it their bar data
 * through setData and their per-bar names through setLabels.
 */
package com.veldenex.activities.main.screens.main.pages.stats.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.underline.booktracker.R

class MyStatsBarChart : BarChart {

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        val lineColor = ContextCompat.getColor(context, R.color.gray08)
        val transparent = ContextCompat.getColor(context, android.R.color.transparent)

        description.setText("")

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setLabelRotationAngle(-45f)
        // Starts the axis half a unit early so the bar centred at x = 0 is not clipped.
        xAxis.setAxisMinimum(-0.5f)
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_color))
        xAxis.setGridColor(transparent)
        xAxis.setAxisLineColor(lineColor)
        xAxis.setAxisLineWidth(2f)
        xAxis.setTypeface(Typeface.SANS_SERIF)
        xAxis.setTextSize(11f)

        setExtraBottomOffset(20f)

        axisRight.setEnabled(false)
        xAxis.setGranularity(1f)

        // Clears any automatic minimum before fixing the left axis at 0, so counts start from the
        // baseline.
        axisLeft.resetAxisMinimum()
        axisLeft.setGranularity(1f)
        axisLeft.setAxisMinimum(0f)
        axisLeft.setDrawAxisLine(false)
        axisLeft.setTypeface(Typeface.SANS_SERIF)
        axisLeft.setTextSize(10f)
        axisLeft.setGridColor(lineColor)
        axisLeft.setAxisLineColor(transparent)
        axisLeft.setAxisLineWidth(0f)

        axisLeft.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color))
    }

    /**
     * Label i names the bar at x = i, so labels must be in the same order as the entry x values.
     */
    fun setLabels(labels: ArrayList<String>) {
        xAxis.setLabelCount(labels.size, false)
        xAxis.setValueFormatter(IndexAxisValueFormatter(labels))

        val scaleXBy = 1.0f * labels.size
        // Keeps the chart from zooming in below labels.size x-units, so every labelled bar stays
        // in view.
        setVisibleXRangeMinimum(scaleXBy)
    }
}
