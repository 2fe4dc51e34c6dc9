package com.veldenex.views.scrollers.recycler

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import scrolling.ScrollListener

/** LinearLayoutManager that reports on scrolls. */
internal class BVLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean)
    : LinearLayoutManager(context, orientation, reverseLayout) {

    // Scroll Offsets
    private var scrollOffsetX = 0
    private var scrollOffsetY = 0

    // Scroll Listener
    private var scrollListener: ScrollListener? = null
    fun setListener(listener: ScrollListener) { scrollListener = listener }

    // False after a jump to a position, true again once a backward scroll hits the start
    private var atStart = true

    // Return the scroll fraction of the child at the given position
    fun visibleFraction(childIndex: Int): Float { return childIndex.toFloat() / (findLastVisibleItemPosition() - findFirstVisibleItemPosition() + 1) }
    /**
     * Pixel offsets are used only while atStart. Otherwise the index is divided by the visible
     * count, and a count of 0 from -1 positions becomes 1. A top of 60, offset 140 and height 800
     * give 0.25.
     */
    fun scrollFractionAt(childIndex: Int): Float {
        if (!atStart) { return visibleFraction(childIndex) }
        // A position with no view falls back to the index ratio.
        val child: View = findViewByPosition(childIndex) ?: return visibleFraction(childIndex)

        return (child.top + scrollOffsetY).toFloat() / height
    }

    // Horizontal Scroll
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val consumed = super.scrollHorizontallyBy(dx, recycler, state)

        // Add Wherever Was Consumed
        scrollOffsetX += consumed
        // A backward scroll that was cut short reached the start
        if (!atStart && (dx != consumed) && (dx < 0)) {
            // dx below zero but not fully consumed means the start edge was reached, so the offset
            // origin is known again.
            atStart = true
            scrollOffsetX = 0
        }

        // Report Scroll
        scrollListener?.onScrolled(scrollOffsetX, scrollOffsetY)

        return consumed
    }

    // Jump to Position
    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        // After a jump the offsets lack a true origin until a backward scroll hits the start.
        atStart = false
    }
    // Vertical Scroll
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val consumed = super.scrollVerticallyBy(dy, recycler, state)

        // Add Wherever was Consumed
        scrollOffsetY += consumed
        // A backward scroll that was cut short reached the start
        if (!atStart && (dy != consumed) && (dy < 0)) {
            atStart = true
            scrollOffsetY = 0
        }
        // Report Scroll
        scrollListener?.onScrolled(scrollOffsetX, scrollOffsetY)

        return consumed
    }
}
