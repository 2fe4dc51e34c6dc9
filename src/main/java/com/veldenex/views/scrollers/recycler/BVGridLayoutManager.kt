package com.veldenex.views.scrollers.recycler

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import scrolling.ScrollListener

/** GridLayoutManager that reports on scrolls. */
internal class BVGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean)
    : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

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
     * Uses pixel offsets only while atStart. Otherwise it falls back to index over visible count:
     * with positions 4 to 7 visible, index 2 gives 2/4 = 0.5. A child top of -40, offset 240 and
     * height 1000 give 0.2.
     */
    fun scrollFractionAt(childIndex: Int): Float {
        if (!atStart) { return visibleFraction(childIndex) }
        // Views that are not laid out have no top, so they use the index fallback.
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
            // A negative dx consumed only in part hit the start edge. From there the offset counts
            // again from zero.
            atStart = true
            scrollOffsetX = 0
        }

        // Report Scroll
        scrollListener?.onScrolled(scrollOffsetX, scrollOffsetY)

        // Returned unchanged so RecyclerView still sees the real scroll amount.
        return consumed
    }

    // Jump to Position
    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        // The accumulated offsets are not measured from the start after a jump, so
        // scrollFractionAt stops trusting them.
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
