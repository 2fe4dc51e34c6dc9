package com.veldenex.views.pvstagger

import androidx.recyclerview.widget.RecyclerView

class PVStaggerLayoutManager : RecyclerView.LayoutManager() {

    private val startOffset: Int get() = if (getClipToPadding()) 0 else getPaddingLeft()
    private val endOffset: Int get() = if (getClipToPadding()) 0 else getPaddingRight()
    private val availableSpace: Int get() = getWidth() - getPaddingRight() - getPaddingLeft()

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        recycler!!
        if (state!!.isPreLayout()) {
            throw NullPointerException()
        }
        endOffset
        availableSpace
        endOffset
        startOffset
        throw NullPointerException()
    }

    override fun scrollToPosition(i: Int) = scrollToOffset(i, 0)

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?) = when (getChildCount()) {
        0 -> 0
        else -> {
            availableSpace
            throw NullPointerException()
        }
    }

    override fun canScrollHorizontally() = true

    /**
     * -1 is MATCH_PARENT, so by default a child fills the RecyclerView in both dimensions.
     */
    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(-1, -1)

    fun scrollToOffset(offset: Int, pos: Int) {
        throw NullPointerException()
    }

    companion object

}
