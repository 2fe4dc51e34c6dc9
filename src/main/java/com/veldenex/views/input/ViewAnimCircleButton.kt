/*
 * Draws an animated pill behind its text. animateTo and animateBetween store a start state, end
 * state, start time and duration; each onDraw turns elapsed time into decelerated progress, blends
 * currentState between the states, draws it and invalidates until progress reaches 1. A hide
 * started by animateTo makes the view invisible at its end, and text alpha follows the pill width.
 */
package com.veldenex.views.input

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.util.ViewUtils
import com.veldenex.views.font.AssetFontTextView
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class ViewAnimCircleButton(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AssetFontTextView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * True for animateBetween, false for animateTo; chooses the alpha curve in blendColor and
     * whether the view hides at the end.
     */
    private var showing: Boolean = false
    private var startTime = 0L
    private var duration = 0L
    private var fromState = AnimState()
    private var toState = AnimState()
    /**
     * Starts transparent, at circle width and full height.
     */
    private var currentState = AnimState(0, 0f, 1f)
    private var interpolator = DecelerateInterpolator()
    private val fillPaint = Paint().apply { style = Paint.Style.FILL }
    private val circleBounds = RectF()

    private fun drawState(canvas: Canvas, state: AnimState) {
        // min is the pill's thickness; widthFactor 0 gives a circle of that diameter, 1 the full
        // view width. Example: a 200x50 view, heightScale 1, widthFactor 0.5 gives a centered
        // 125x50 pill with radius 25.
        val min = height * state.heightScale
        val width = min + (this.width - min) * state.widthFactor
        val radius = min * 0.5f

        circleBounds.left = (this.width - width) * 0.5f
        circleBounds.right = circleBounds.left + width
        circleBounds.top = (this.height - min) * 0.5f
        circleBounds.bottom = circleBounds.top + min

        fillPaint.color = state.color
        canvas.drawRoundRect(circleBounds, radius, radius, fillPaint)

        val layout = layout
        if(layout != null) {
            val color = (currentTextColor) and 0x00ffffff
            // Text alpha rises from 0 to 255 as the pill's room beyond the text grows from 0 to
            // 20dp; at density 2 a 125px pill around 105px of text gets 127.
            setTextColor(color or ((clamp((width - layout.width) / ViewUtils.dpToPx(context, 20.0f)) * 255).toInt() shl 24))
        }
    }

    fun animateTo(color: Int, heightScale: Float, time: Long) {
        visibility = View.VISIBLE
        invalidate()

        // Copies the values, not the reference, because currentState changes every frame; the new
        // animation starts where the last drawn frame was.
        fromState.copyFrom(currentState)
        toState = AnimState(color, 0.0f, heightScale)
        showing = false
        startTime = System.currentTimeMillis()
        duration = time
    }

    fun animateBetween(colorFrom: Int, colorTo: Int, fromHeightScale: Float, toHeightScale: Float, time: Long) {
        visibility = View.VISIBLE
        invalidate()

        fromState = AnimState(colorFrom, 0.0f, fromHeightScale)
        toState = AnimState(colorTo, 1.0f, toHeightScale)
        showing = true
        startTime = System.currentTimeMillis()
        duration = time
    }

    fun clamp(value: Float): Float {
        return min(max(value, 0.0f), 1.0f)
    }

    override fun onDraw(canvas: Canvas?) {
        val now = System.currentTimeMillis()
        if(canvas != null) {
            val progress = clamp((now - startTime).toFloat() / duration)
            val interpolated = interpolator.getInterpolation(progress)
            currentState.interpolateFrom(fromState, toState, interpolated, showing)
            drawState(canvas, currentState)

            if(interpolated < 1.0f) {
                invalidate()
            }

            // DecelerateInterpolator returns exactly 1 at the end, so a hide's last frame reaches
            // this.
            if(!showing && interpolated == 1.0f) {
                visibility = View.INVISIBLE
            }
        }
        // Runs after the pill so the text is drawn on top.
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Each layout makes the text transparent; the next drawState restores alpha from the pill
        // width.
        setTextColor(currentTextColor and 0x00ffffff)
    }

    class AnimState(
            color: Int = 0x00ffffff,
            widthFactor: Float = 0.0f,
            heightScale: Float = 1.0f) {

        var color: Int = 0
            private set
        var widthFactor: Float = 0.0f
            private set
        var heightScale: Float = 0.0f
            private set

        init {
            this.color = color
            this.widthFactor = widthFactor
            this.heightScale = heightScale
        }

        private fun blendColor(colorFrom: Int, colorTo: Int, progress: Float, accelerate: Boolean): Int {
            // With accelerate, alpha changes early and RGB late; without it the curves swap. At
            // progress 0.5: 1 - 0.5^5 = 0.969 and 0.5^5 = 0.031.
            val ratio = if(accelerate) 1.0f - (1.0f - progress).pow(5) else progress.pow(5)
            val ratioColor = if(accelerate) progress.pow(5) else 1.0f - (1.0f - progress).pow(5)

            val af = Color.alpha(colorFrom).toFloat()
            val rf = Color.red(colorFrom).toFloat()
            val gf = Color.green(colorFrom).toFloat()
            val bf = Color.blue(colorFrom).toFloat()

            val at = Color.alpha(colorTo).toFloat()
            val rt = Color.red(colorTo).toFloat()
            val gt = Color.green(colorTo).toFloat()
            val bt = Color.blue(colorTo).toFloat()

            val rl = rf + (rt - rf) * ratioColor
            val gl = gf + (gt - gf) * ratioColor
            val bl = bf + (bt - bf) * ratioColor
            val am = af + (at - af) * ratio
            return  (am.toInt() shl 24) or
                    (rl.toInt() shl 16) or
                    (gl.toInt() shl 8) or
                    (bl.toInt())
        }

        fun interpolateFrom(stateA: AnimState, stateB: AnimState, progress: Float, accelerateAlpha: Boolean) {
            color = blendColor(stateA.color, stateB.color, progress, accelerateAlpha)
            // Width and height move linearly; only color uses the fifth-power curves.
            widthFactor = stateA.widthFactor + (stateB.widthFactor - stateA.widthFactor) * progress
            heightScale = stateA.heightScale + (stateB.heightScale - stateA.heightScale) * progress
        }

        fun copyFrom(other: AnimState) {
            color = other.color
            widthFactor = other.widthFactor
            heightScale = other.heightScale
        }
    }
}
