/*
 * Forwards every scroll change of this ScrollView to one ScrollListener, passing absolute offsets.
 * setListener replaces any earlier listener, and scrolls before it is set go unreported.
 */
package com.veldenex.views.scrollers

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import scrolling.ScrollListener

/** A ScrollView that informs a ScrollListener on scrolls. */
class ViewScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Read from scrollX on each access, so the value is never stale.
     */
    val scrollOffsetX get() = scrollX
    val scrollOffsetY get() = scrollY

    /***********/
    /* Control */
    /***********/
    // Scroll Listener
    private var scrollListener: ScrollListener? = null


    // Listen for Scroll
    override fun onScrollChanged(currentX: Int, currentY: Int, lastX: Int, lastY: Int) {
        super.onScrollChanged(currentX, currentY, lastX, lastY)
        // Reports absolute position, not the change from lastX and lastY.
        scrollListener?.onScrolled(scrollX, scrollY) ?: Unit
    }


    // Add Scroll Listener
    fun setListener(listener: ScrollListener) { scrollListener = listener }
}
