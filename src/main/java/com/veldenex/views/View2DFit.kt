package com.veldenex.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.StyleableIds

/**
 * Places its children in rows, starting a new row when the width or the
 * maximum number of items per row is reached.
 */
class View2DFit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // maximum number of items per row
    private var maxItemsPerRow = -1

    init {
        var ta: TypedArray? = null
        if (attrs != null) {
            ta = context.obtainStyledAttributes(attrs, StyleableIds.View2DFit)
            // -1 means no per-row limit. Any other value caps how many visible children share a
            // row.
            maxItemsPerRow = ta.getInt(0, -1)
            ta.recycle()
        }
    }

    /**
     * Each new View is placed left to right until no more fits on the current row,
     * then a new row below is added as needed
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The positions set by super are replaced by the row placement below.
        super.onLayout(changed, l, t, r, b)
        var left = 0
        var top = 0
        var childCount = 0

        var rowHeight = 0
        var totalCount = getChildCount()
        for (i in 0 until totalCount) {
            val child = getChildAt(i)
            // Gone children take no space and do not count toward maxItemsPerRow.
            if (child.visibility == View.GONE) continue
            val params = child.getLayoutParams() as ViewGroup.MarginLayoutParams
            var childRight = left + child.measuredWidth + params.leftMargin + params.rightMargin
            if (childRight <= measuredWidth && (maxItemsPerRow == -1 || childCount < maxItemsPerRow)) {
                child.layout(left + params.leftMargin,
                        top + params.topMargin,
                        left + params.leftMargin + child.measuredWidth,
                        top + params.topMargin + child.measuredHeight)
                childCount++
                rowHeight = Math.max(rowHeight, child.measuredHeight + (params.topMargin + params.bottomMargin))
                left += child.measuredWidth + params.leftMargin + params.rightMargin
            } else {
                // The new row starts below the tallest child of the previous row, margins
                // included. A child wider than the view still gets a row of its own.
                top += rowHeight
                left = 0
                child.layout(left + params.leftMargin,
                        top + params.topMargin,
                        left + params.leftMargin + child.measuredWidth,
                        top + params.topMargin + child.measuredHeight)
                childCount = 1
                left += child.measuredWidth + params.leftMargin + params.rightMargin
                rowHeight = child.measuredHeight + (params.topMargin + params.bottomMargin)
            }
        }
    }

    /**
     * When a View is first placed (onMeasure gets called), we want the row height to be based on the largest
     * View within the row.  So we keep track of how much space is being used at the end of each measurement,
     * adding the row height to the height so far whenever another View doesn't fit in the current row.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Rows are formed the same way as in onLayout. For example, with width 1000 and
        // maxItemsPerRow 2, five 100px children give rows of 2, 2 and 1, and the height is the sum
        // of those three row heights.
        var height = 0

        var rowWidth = 0
        var rowHeight = 0

        var maxWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec), suggestedMinimumWidth)

        var childCount = 0

        var totalCount = getChildCount()
        // measure each child
        for (i in 0 until totalCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // The count is incremented before the check, so "<= maxItemsPerRow" allows exactly
            // maxItemsPerRow items per row.
            childCount++
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val params = child.getLayoutParams() as ViewGroup.MarginLayoutParams
            val childWidth = child.measuredWidth + params.leftMargin + params.rightMargin
            val childHeight = child.measuredHeight + (params.topMargin + params.bottomMargin)

            // increase the row width and maintain the max height of the row
            if (rowWidth + childWidth <= maxWidth && (maxItemsPerRow == -1 || childCount <= maxItemsPerRow)) {
                rowWidth += childWidth
                rowHeight = Math.max(rowHeight, childHeight)
            } else {
                height += rowHeight

                rowWidth = childWidth
                rowHeight = childHeight

                childCount = 1
            }
        }

        // The last row is still open after the loop, so its height is added here.
        height += rowHeight

        val modeH = MeasureSpec.getMode(heightMeasureSpec)
        height = if (modeH == View.MeasureSpec.EXACTLY) MeasureSpec.getSize(heightMeasureSpec) else Math.max(height, suggestedMinimumHeight)
        // Report our final dimensions.
        setMeasuredDimension(maxWidth, height)
    }
}
