/*
 * Draws a row of max equal segments separated by space, filling those before index progress. While
 * start has set a duration, each onDraw adds the time since the previous draw to elapsedTime
 * unless paused, fills segment progress in proportion to elapsedTime/duration, and invalidates to
 * draw again; at a fraction of 1 it clears the duration and calls listener.onCompleted. With no
 * duration, segments up to and including progress are filled. The paused setter, start and reset
 * restamp lastUpdateTime so the next draw measures time from that call.
 */
package com.veldenex.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.util.ViewUtils

class ViewAutoPlayProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    var elapsedTime: Long = 0
        private set
    private var duration: Long = 0
    /**
     * Time of the last draw or state change; onDraw adds the difference to elapsedTime.
     */
    private var lastUpdateTime: Long = 0

    var paused: Boolean = false
        set(paused) {
            field = paused
            this.lastUpdateTime = System.currentTimeMillis()
            invalidate()
        }

    interface ProgressListener {
        fun onCompleted()
    }

    var listener: ProgressListener? = null

    var max: Int = 5
        set(max) {
            field = max
            invalidate()
        }

    var progress: Int = 2
        set(progress) {
            field = progress
            // Clamped so progress never exceeds max; values below zero pass unchanged.
            if (field > max)
                field = max
            // While a duration is running, moving to another segment restarts its timer at zero.
            if (duration != 0.toLong())
                elapsedTime = 0
            invalidate()
        }

    /**
     * space between each section
     */
    var space: Float = ViewUtils.dpToPx(getContext(), 2.0f)
        set(mSpace) {
            field = mSpace
            invalidate()
        }

    /**
     * color of the unfilled section
     */
    var color: Int = Color.parseColor("#ffC9C9C9")
        set(mColor) {
            field = mColor
            invalidate()
        }

    /**
     * color of the filled section
     */
    var progressColor: Int = Color.parseColor("#ffFFD518")
        set(mProgressColor) {
            field = mProgressColor
            invalidate()
        }

    private var bounds: RectF = RectF()

    /**
     * Paint used for drawing the sections
     */
    private val paint: Paint = Paint()

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

    }

    /**
     * elapsedTime lets a segment resume part-way; a duration of 0 keeps the static mode.
     */
    fun start(duration: Long, elapsedTime: Long = 0) {
        this.lastUpdateTime = System.currentTimeMillis()
        this.elapsedTime = elapsedTime
        this.duration = duration
        invalidate()
    }

    fun reset() {
        this.lastUpdateTime = System.currentTimeMillis()
        this.elapsedTime = 0
        this.duration = 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A null canvas draws nothing and leaves the timing state untouched.
        canvas?: return


        val newTimeUpdate = System.currentTimeMillis()
        val timeChange = newTimeUpdate - this.lastUpdateTime
        this.lastUpdateTime = newTimeUpdate

        //step 1 - update the elapsedTime
        if (!paused && duration != 0L)
            elapsedTime += timeChange

        //step2 - determine the bounds
        bounds.set(paddingLeft.toFloat(), paddingTop.toFloat(), width.toFloat() - paddingRight, height.toFloat() - paddingBottom)

        //draw the elapsed time normalized to a width of one segment
        if (duration != 0L) {
            //calculate the segment width
            val barWidth: Float = (bounds.width() - (max - 1f) * space) / max
            //draw segments
            for (i in 0 until max) {
                // Example: width 100, max 5, space 2 give barWidth (100 - 8) / 5 = 18.4, so
                // segment i starts i * 20.4 from the left bound.
                val left = (i * (space + barWidth)) + bounds.left
                val right = left + barWidth
                //color this section
                paint.color = if (i < progress) progressColor else color
                //draw it
                canvas.drawRect(left, bounds.top, right, bounds.bottom, paint)
            }

            // Example: 1500 of 3000 ms gives 0.5, so half of segment progress is filled.
            val elapsedTimePercentage = elapsedTime.toFloat() / duration.toFloat()

            if (elapsedTimePercentage >= 1f) {
                // Clearing the duration stops the redraw loop and switches to the static mode, so
                // onCompleted fires once per timed run.
                this.elapsedTime = -1
                this.duration = 0

                listener?.onCompleted()
            } else {
                val left: Float = (progress * (space + barWidth)) + bounds.left
                val right: Float = left + barWidth * elapsedTimePercentage
                //color this section
                paint.color = progressColor
                //draw it
                canvas.drawRect(left, bounds.top, right, bounds.bottom, paint)

                // Requests another frame, so the bar keeps redrawing while a duration is set,
                // paused or not.
                invalidate()
            }
        } else {
            //calculate the segment width
            val barWidth: Float = (bounds.width() - (max - 1f) * space) / max
            //draw segments
            for (i in 0 until max) {
                // Unlike the timed mode, here the segment at index progress is filled as well.
                val left = (i * (space + barWidth)) + bounds.left
                val right = left + barWidth
                //color this section
                paint.color = if (i < progress + 1) progressColor else color
                //draw it
                canvas.drawRect(left, bounds.top, right, bounds.bottom, paint)
            }
        }
    }

}
