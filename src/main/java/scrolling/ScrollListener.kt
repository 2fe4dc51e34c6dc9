package scrolling

/**
 * Hears where a scrolling view or list now stands: the horizontal and vertical scroll offsets.
 */
interface ScrollListener {
    fun onScrolled(x: Int, y: Int)
}
