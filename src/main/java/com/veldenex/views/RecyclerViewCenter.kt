/*
 * Adds a RecyclerView extension that smooth-scrolls the item at a position to the middle of the
 * list, with a LinearSmoothScroller whose offset averages its start-aligned and end-aligned
 * offsets.
 */
package com.veldenex.views

import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.enableCenterSnap(position: Int) {
    applyCenterSnap(this, position)
}


// Smooth-scrolls so that the item at the given position ends up centered
private fun applyCenterSnap(rv: RecyclerView, position: Int) {
    val ctx = rv.context
    val smoothScroller = object : LinearSmoothScroller(ctx) {

        override fun calculateDxToMakeVisible(viewStart: View, snapPreference: Int): Int {
            val from = super.calculateDxToMakeVisible(viewStart, -1)
            val to = super.calculateDxToMakeVisible(viewStart, +1)
            // -1 and +1 ask for start and end alignment; e.g. -100 and -20 give -60, halfway
            // between, which centers the item.
            return (from + to) / 2 // middle
        }
    }

    smoothScroller.setTargetPosition(position)
    // Nothing scrolls when no layout manager is set.
    rv.layoutManager?.startSmoothScroll(smoothScroller)
}
