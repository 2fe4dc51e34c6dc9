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

    /**
     * The context must resolve gray08, secondary_text_color and primary_text_color. Both axes
     * reuse lineColor and transparent.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        val lineColor = ContextCompat.getColor(context, R.color.gray08)
        val transparent = ContextCompat.getColor(context, android.R.color.transparent)

        description.n("")

        xAxis.V(XAxis.XAxisPosition.BOTTOM)
        xAxis.U(-45f)
        xAxis.I(-0.5f)
        xAxis.h(ContextCompat.getColor(context, R.color.secondary_text_color))
        xAxis.L(transparent)
        xAxis.G(lineColor)
        xAxis.H(2f)
        xAxis.j(Typeface.SANS_SERIF)
        xAxis.i(11f)

        setExtraBottomOffset(20f)

        axisRight.g(false)
        xAxis.K(1f)

        axisLeft.F()
        axisLeft.K(1f)
        axisLeft.I(0f)
        axisLeft.J(false)
        axisLeft.j(Typeface.SANS_SERIF)
        axisLeft.i(10f)
        axisLeft.L(lineColor)
        axisLeft.G(transparent)
        axisLeft.H(0f)

        axisLeft.h(ContextCompat.getColor(context, R.color.primary_text_color))
    }

    /**
     * labels.size goes to the x axis and also becomes the minimum visible x range. For example, 12
     * labels give a range of 12, so no label is scrolled out.
     */
    fun setLabels(labels: ArrayList<String>) {
        xAxis.N(labels.size, false)
        xAxis.Q(IndexAxisValueFormatter(labels))

        val scaleXBy = 1.0f * labels.size
        setVisibleXRangeMinimum(scaleXBy)
    }
}
