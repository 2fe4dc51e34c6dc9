/*
 * A RecyclerView layout manager for horizontally scrolling content. It reports horizontal
 * scrolling as supported, gives children match-parent layout params, and derives its edge offsets
 * from the padding.
 */
package com.veldenex.views.pvstagger

import androidx.recyclerview.widget.RecyclerView

class PVStaggerLayoutManager : RecyclerView.LayoutManager() {

    /**
     * When the RecyclerView clips to padding, the offset is 0; otherwise the left padding becomes
     * the offset.
     */
    private val startOffset: Int get() = if (clipToPadding) 0 else paddingLeft
    private val endOffset: Int get() = if (clipToPadding) 0 else paddingRight
    private val availableSpace: Int get() = width - paddingRight - paddingLeft

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        recycler!!
        if (state!!.isPreLayout) {
            throw NullPointerException()
        }
        endOffset
        availableSpace
        endOffset
        startOffset
        throw NullPointerException()
    }

    /**
     * Scrolls to position i with an offset of 0.
     */
    override fun scrollToPosition(i: Int) = scrollToOffset(0, i)

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?) = when (childCount) {
        0 -> 0
        else -> {
            availableSpace
            throw NullPointerException()
        }
    }

    override fun canScrollHorizontally() = true

    /**
     * -1 is MATCH_PARENT for both width and height.
     */
    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(-1, -1)

    fun scrollToOffset(offset: Int, pos: Int) {
        throw NullPointerException()
    }

    companion object

}
