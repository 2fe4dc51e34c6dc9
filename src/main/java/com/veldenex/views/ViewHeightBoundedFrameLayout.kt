/*
 * Measures as a normal FrameLayout, then sets its height to the measured width divided by aspect,
 * clamped between minHeight and maxHeight, and remeasures the children to exactly that size. The
 * bounds default to 40dp and 100dp and can come from XML attributes.
 */
package com.veldenex.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.StyleableIds
import app.util.ViewUtils

class ViewHeightBoundedFrameLayout(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var minHeight: Float = ViewUtils.dpToPx(context, 40.0f)
    private var maxHeight: Float = ViewUtils.dpToPx(context, 100.0f)
    var aspect = 1.0f

    init {
        val array = context.obtainStyledAttributes(attrs, StyleableIds.idsGroup158)
        // Index 0 supplies maxHeight and index 1 minHeight; each keeps its dp default when absent.
        if(array.hasValue(0)) {
            maxHeight = array.getDimension(0, ViewUtils.dpToPx(context, 100.0f))
        }
        if(array.hasValue(1)) {
            minHeight = array.getDimension(1, ViewUtils.dpToPx(context, 40.0f))
        }
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        // The max is applied last, so it wins if minHeight exceeds it. Example: width 300px,
        // aspect 1.5, bounds 80 to 150px gives 150.
        val height = (width / aspect).toInt().coerceAtLeast(minHeight.toInt()).coerceAtMost(maxHeight.toInt())

        // Children are remeasured only when the height changed; otherwise super's measurements
        // stand.
        if(height != measuredHeight) {
            setMeasuredDimension(width, height)
            for(i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            }
        }
    }
}
