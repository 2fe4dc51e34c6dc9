/*
 * Adds a checked state to an ImageView: setChecked and toggle change a flag and refresh the
 * drawable state, which then includes state_checked so state-list drawables can react.
 */
package com.veldenex.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

class CheckableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ImageView(context, attrs, defStyle), Checkable {

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    private var checked:Boolean = false

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is requested so state_checked can be merged into the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun setChecked(isChecked: Boolean) {
        // Skips the drawable refresh when the state is unchanged.
        if (checked == isChecked) {
            return
        }

        checked = isChecked
        refreshDrawableState()
    }

    override fun toggle() {
        setChecked(!isChecked())
    }
}
