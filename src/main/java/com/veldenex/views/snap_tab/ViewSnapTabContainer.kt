package com.veldenex.views.snap_tab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import kotlin.math.abs
import kotlin.math.max

/** Horizontal container for snap tabs that measures them at full size. */
class ViewSnapTabContainer @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    // Orient the Layout Horizontally
    init { orientation = HORIZONTAL }

    // Return the horizontal center of the tab of the given index
    fun tabCenter(tabIndex: Int): Float { val tab = getChildAt(tabIndex); return tab.x + (0.5f * tab.width) }


    // Return the index of the tab
    fun indexOfTab(tab: View): Int {
        for (i in 0 until childCount) {
            if (tab == getChildAt(i)) { return i }
        }

        // -1 when the view is not a child.
        return -1
    }
    // Return the nearest tab to the given x
    fun nearestTabIndex(x: Float): Int {
        val max = childCount
        // Stays -1 with no children. Strict < keeps the lower index on ties.
        var nearest = -1
        var distance = Float.MAX_VALUE

        for (i in 0 until max) {
            val curDistance = abs(x - tabCenter(i))

            if (curDistance < distance) {
                distance = curDistance
                nearest = i
            }
        }

        return nearest
    }

    // First and Last Tab Position
    var start: Float = 0f
    var end: Float = 0f

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Recomputed only when bounds change. With no children both stay 0.
        if (changed) {
            // Start and End Tab Positions
            start = 0f
            end = 0f

            val max = childCount
            for (i in 0 until max) {
                val tabCenter = tabCenter(i)
                // start takes the first center seen and end takes the largest.
                if (start == 0f) { start = tabCenter }

                end = max(end, tabCenter)
            }
        }
    }

    // Measure the tabs at max possible size
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs first so measuredHeight exists for the EXACTLY height spec below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Set Max Size based on this container's Layout Params
        val maxMode = MeasureSpec.UNSPECIFIED
        // UNSPECIFIED width lets each tab take its full desired width, so the total may exceed the
        // parent.
        val widthMeasure = MeasureSpec.makeMeasureSpec(0, maxMode)
        // WRAP_CONTENT lets tabs choose their height. Otherwise they are forced to the container's
        // measured height.
        val heightMeasure = when (layoutParams.height) {
            LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(0, maxMode)
            else -> MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        }

        // Measure all children
        var desiredWidth = 0
        var desiredHeight = 0

        val max = childCount
        for (i in 0 until max) {
            // Measure Child
            val child = getChildAt(i)
            child.measure(widthMeasure, heightMeasure)

            // Get Margin
            val params = child.layoutParams as LayoutParams

            // Tabs 80 and 120 wide with 8 margins on each side give 232. Height is the tallest
            // child plus its vertical margins.
            desiredWidth += child.measuredWidth + params.leftMargin + params.rightMargin
            desiredHeight = max(desiredHeight, child.measuredHeight + params.topMargin + params.bottomMargin)
        }

        // Measured Size
        setMeasuredDimension(desiredWidth, desiredHeight)
    }}
