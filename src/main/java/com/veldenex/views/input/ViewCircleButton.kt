/*
 * Draws a filled inner circle and a stroked outer ring, centered and sized as fractions of half
 * the smaller canvas side. Colors, both radius ratios and the stroke ratio can be set from XML or
 * code, and each setter redraws.
 */
package com.veldenex.views.input

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.ui.StyleableIds
import kotlin.math.min

class ViewCircleButton(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both paints are created in init before any color setter runs there, since those setters
     * write into them.
     */
    private val innerPaint: Paint
    private val outerPaint: Paint
    var innerColor: Int = Color.RED
        set(value) {
            field = value
            innerPaint.color = value
            invalidate()
        }
    var outerColor: Int = Color.WHITE
        set(value) {
            field = value
            outerPaint.color = value
            invalidate()
        }

    var innerRatio: Float = 0.88f
        set(value) {
            field = value
            invalidate()
        }

    var outerRatio: Float = 0.95f
        set(value) {
            field = value
            invalidate()
        }
    var outerStroke: Float = 0.10f
        set(value) {
            field = value
            invalidate()
        }

    init {
        innerPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = innerColor
        }

        outerPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = outerColor
        }

        if(attrs != null) {
            val array = context.obtainStyledAttributes(attrs, StyleableIds.idsGroup157)
            // Indexes: 0 inner color, 1 inner ratio, 2 outer color, 3 outer ratio, 4 stroke ratio.
            // Each assignment goes through its setter, updating paint and redrawing.
            innerColor = array.getColor(0, innerColor)
            outerColor = array.getColor(2, outerColor)
            innerRatio = array.getFloat(1, innerRatio)
            outerRatio = array.getFloat(3, outerRatio)
            outerStroke = array.getFloat(4, outerStroke)
            array.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if(canvas != null) {
            val radius = min(canvas.width, canvas.height) * 0.5f
            val innerRadius = radius * innerRatio
            val outerRadius = radius * outerRatio
            // The stroke is centered on outerRadius. With defaults on a 100x80 canvas: radius 40,
            // inner circle 35.2, ring centerline 38 and width 4, so the ring spans 36 to 40 and
            // reaches the edge.
            outerPaint.strokeWidth = radius * outerStroke

            canvas.drawCircle(canvas.width * 0.5f, canvas.height * 0.5f, innerRadius, innerPaint)
            canvas.drawCircle(canvas.width * 0.5f, canvas.height * 0.5f, outerRadius, outerPaint)
        }
    }
}
