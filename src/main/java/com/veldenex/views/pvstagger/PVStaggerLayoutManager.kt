package com.veldenex.views.pvstagger

import androidx.recyclerview.widget.RecyclerView

class PVStaggerLayoutManager : RecyclerView.LayoutManager() {

    private val startOffset: Int get() = if (N()) 0 else e0()
    private val endOffset: Int get() = if (N()) 0 else h0()
    private val availableSpace: Int get() = X() - h0() - e0()

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        recycler!!
        if (state!!.b()) {
            throw NullPointerException()
        }
        endOffset
        availableSpace
        endOffset
        startOffset
        throw NullPointerException()
    }

    override fun y1(i: Int) = scrollToOffset(i, 0)

    override fun z1(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?) = when (K()) {
        0 -> 0
        else -> {
            availableSpace
            throw NullPointerException()
        }
    }

    override fun m() = true

    /**
     * -1 is MATCH_PARENT, so by default a child fills the RecyclerView in both dimensions.
     */
    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(-1, -1)

    fun scrollToOffset(offset: Int, pos: Int) {
        throw NullPointerException()
    }

    companion object

}
