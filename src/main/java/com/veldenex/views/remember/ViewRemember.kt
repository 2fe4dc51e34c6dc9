/*
 * Shows a row of indicator views whose count and backgrounds follow the activities of a Remember.
 * Assigning remember recolours the row: setNum hides the indicators past the count, and each
 * visible one gets the drawable for its state, in ascending state order.
 */
package com.veldenex.views.remember

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.underline.booktracker.R

class ViewRemember @JvmOverloads constructor(context: Context, attrs:AttributeSet? = null, defStyle:Int = 0) : HorizontalScrollView(context, attrs, defStyle) {

   

    var remember: Remember?= null
        set(value) {
            field = value
            refreshBackgrounds()
        }

    /**
     * Indexed by state ordinal, so the drawable at index k stands for the state with ordinal k.
     */
    private val backgrounds : Array<Drawable?> = arrayOf(
        ContextCompat.getDrawable(context, R.drawable.background_activity_added),
        ContextCompat.getDrawable(context, R.drawable.background_activity_visit_once),
        ContextCompat.getDrawable(context, R.drawable.background_activity_visit_twice),
        ContextCompat.getDrawable(context, R.drawable.background_activity_done))

    private val  container: LinearLayout



    init {
        LayoutInflater.from(context).inflate(R.layout.view_remeber, this)
        this.container = getChildAt(0) as LinearLayout
    }

    private fun refreshBackgrounds() {
        val remember = remember
        // A null or inactive remember, or one with zero activities, hides every indicator.
        if (remember == null) {
            setNum(0)
        } else if (!remember.active) {
            setNum(0)
        } else {
            val num = remember.numActivities
            if (num == 0) {
                setNum(0)
            } else {
                val activities = remember.activities
                val states = IntArray(num)
                var i = 0
                // Only entries with a non-null key, a true value and a known state are collected.
                // states is sized numActivities, so unfilled slots stay 0. With num = 3 and
                // collected ordinals 2 and 0, the array is [2, 0, 0] and sorts to [0, 0, 2].
                for ((key, value) in activities) {
                    if (value == null) continue
                    if (key == null || !value) continue
                    val state = remember.getState(key) ?: continue
                    states[i++] = state.ordinal
                }
                states.sort()
                setNum(num)
                for (i in 0 until num) {
                    val ord = states[i]
                    val n = container.getChildAt(i)
                    n.background = backgrounds[ord]
                }
            }
        }
    }

    private fun setNum(num: Int) {
        var i = 0
        val N = container.childCount
        while (i < N) {
            val n = container.getChildAt(i)
            // INVISIBLE rather than GONE keeps the space of hidden indicators, so the row width
            // does not change.
            n.visibility = if (i >= num) View.INVISIBLE else View.VISIBLE
            i++
        }
    }
}
