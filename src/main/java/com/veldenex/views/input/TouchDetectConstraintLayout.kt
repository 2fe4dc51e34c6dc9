/*
 * A ConstraintLayout that reports each touch gesture on itself or its children to a TouchListener:
 * onTouchStart on the first move, onTouchMove on each move, onTouchEnd on up or cancel, all with a
 * copy of the down event. It takes the gesture from its children only when onTouchEnd returns true
 * for an up. downEvent and touchStarted hold the gesture in progress and are cleared when it ends.
 */
package com.veldenex.views.input

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class TouchDetectConstraintLayout(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var touchStarted: Boolean = false
    private var downEvent: MotionEvent? = null
    var listener: TouchListener? = null

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if(ev != null) {
            // Calling onTouchEvent here lets the listener see events even when a child consumes
            // them.
            val res = onTouchEvent(ev)
            val action = ev.action and MotionEvent.ACTION_MASK
            // Only an up can be intercepted; children keep down, move and cancel.
            if(action == MotionEvent.ACTION_UP) res else false
        }
        else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if(ev != null) {
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    downEvent?.recycle()
                    // The copy outlives the framework's event; the previous copy is recycled
                    // first.
                    downEvent = MotionEvent.obtain(ev)
                    touchStarted = false
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    if(downEvent == null) {
                        false
                    }
                    else {
                        if(!touchStarted) {
                            touchStarted = true
                            listener?.onTouchStart(downEvent!!)
                        }
                        listener?.onTouchMove(downEvent!!, ev)
                        // Moves are never consumed, leaving them to children.
                        false
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // With no listener the result is false.
                    val res = listener?.onTouchEnd(downEvent!!, ev) ?: false
                    downEvent?.recycle()
                    downEvent = null
                    touchStarted = false
                    res
                }

                else -> false
            }
        }
        else {
            false
        }
    }

    interface TouchListener {
        fun onTouchStart(downEv: MotionEvent)
        fun onTouchMove(downEv: MotionEvent, moveEv : MotionEvent)
        fun onTouchEnd(downEv: MotionEvent, upEv : MotionEvent): Boolean
    }
}
