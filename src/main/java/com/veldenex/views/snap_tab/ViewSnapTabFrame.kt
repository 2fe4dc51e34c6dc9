/*
 * A horizontal tab strip that slides its ViewSnapTabContainer child by setting the child's x so
 * that one tab's centre lines up with the frame's centre. The frame takes every touch. A drag
 * moves the container relative to where it was at touch-down. On release, a quick tap selects the
 * tab under the finger; otherwise settle snaps to the nearest tab or steps one tab on. Both
 * settling and programmatic selection share one ValueAnimator, whose listeners are cleared before
 * each run. Listener callbacks report the selected tab and the scroll progress between
 * neighbouring tabs. The container must be found in onFinishInflate before layout or touch
 * handling runs.
 */
package com.veldenex.views.snap_tab

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import app.util.ViewUtils

class ViewSnapTabFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val numTabs: Int
        get() = container.childCount

    fun selectTabView(tab: View) {
        selectTab(container.indexOfTab(tab))
    }

    /**
     * Index of the selected tab, clamped only by dispatchSelected; scrollToTab on an unmeasured
     * frame stores the raw index and onLayout clamps it when positioning.
     */
    var current: Int = 0

    private lateinit var container: ViewSnapTabContainer
    /**
     * Half the frame width, set in onLayout; every tab offset is measured against this point.
     */
    private var centerX: Float = 0f

    /**
     * Always animates 0 to 1; each caller multiplies the fraction by its own distance, so
     * listeners are swapped for every run.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 200
        interpolator = DecelerateInterpolator()
    }

    var listener: OnSnapTabListener? = null
    /**
     * Movement threshold of 5 dp that separates a tap from a drag and a plain drag from a one-tab
     * step.
     */
    private val touchSlop: Float = ViewUtils.dpToPx(getContext(), 5f)

    private var touchDownX: Float = 0.toFloat()
    private var touchDownTime: Long = 0
    private var startContainerX: Float = 0.toFloat()
    /**
     * The requested container position before clamping; container.x can differ inside the
     * rubber-band zone, and drags resume from this value.
     */
    private var containerX: Float = 0.toFloat()
    /**
     * Lets onLayout reposition when tabs are added or removed even if the frame's bounds did not
     * change.
     */
    private var lastChildCount: Int = 0

    /**
     * The container x that puts the tab's centre under the frame centre, e.g. centerX 200 and tab
     * centre 350 gives -150.
     */
    private fun getTabOffset(index: Int): Float {
        val tabCenter = container.tabCenter(index)
        return centerX - tabCenter
    }

    /**
     * Only x is shifted into frame coordinates by container.x; y uses the child's own y. The
     * lowest-index tab that matches is selected.
     */
    private fun hitTestTabs(event: MotionEvent): Boolean {
        val childCount = container.childCount
        //Manual hit test against each tab's bounds, with both edges inclusive
        for (i in 0 until childCount) {
            val child = container.getChildAt(i)

            val x0 = child.x + container.x
            val x1 = x0 + child.width
            val y0 = child.y
            val y1 = y0 + child.height

            if (event.x in x0..x1
                    && event.y >= y0 && event.y <= y1) {
                selectTab(i)
                return true
            }
        }
        return false
    }

    private fun notifyScrolling(from: Int, to: Int, fromView: View, toView: View, progress: Float) {
        if (listener != null) {
            listener!!.onTabScrolled(from, to, fromView, toView, progress, container)
        }
    }

    /**
     * posX is the container-space point under the frame centre. Before the first tab it reports
     * pair 0 to 1 at 0; past the last it reports the final pair at 1. Otherwise it reports linear
     * progress between the bracketing centres, e.g. centres 100 and 300 with posX 150 give 0.25.
     * Nothing is reported with fewer than two tabs.
     */
    private fun dispatchScroll() {
        val newListener = listener ?: return
        val childCount = container.childCount
        if (childCount <= 1) return

        val posX = -container.x + centerX

        if (posX <= container.start) {
            val fromView = container.getChildAt(0)
            val toView = container.getChildAt(1)
            newListener.onSnapScrolled(0, 1, fromView, toView, 0f, container)
        } else if (posX >= container.end) {
            val toIndex = childCount - 1
            val fromIndex = toIndex - 1
            val fromView = container.getChildAt(fromIndex)
            val toView = container.getChildAt(toIndex)
            newListener.onSnapScrolled(fromIndex, toIndex, fromView, toView, 1f, container)
        } else {
            for (i in 0 until childCount - 1) {
                val fromIndex = i
                val toIndex = i + 1

                val fromView = container.getChildAt(fromIndex)
                val toView = container.getChildAt(toIndex)

                val fromPos = container.tabCenter(fromIndex)
                val toPos = container.tabCenter(toIndex)

                if (posX >= fromPos && posX < toPos) {
                    val progress = (posX - fromPos) / (toPos - fromPos)
                    newListener.onSnapScrolled(fromIndex, toIndex, fromView, toView, progress, container)
                }
            }
        }
    }

    init {
        // FrameLayout skips onDraw by default; without this the per-draw dispatch below would not
        // run.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //Report the current selection and scroll state on every draw
        dispatchSelected(current)
        dispatchScroll()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Takes the first ViewSnapTabContainer child; the other members read container, so such a
        // child is required.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ViewSnapTabContainer) {
                container = child
                break
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Recentre on a size change or tab-count change, clamping current to the last index so a
        // shrunken tab list is not indexed past its end.
        if (changed || lastChildCount != container.childCount) {
            centerX = width * 0.5f
            if (container.childCount > 0) {
                setContainerX(getTabOffset(Math.min(current, container.childCount - 1)))
            }
        }
        lastChildCount = container.childCount
    }

    /**
     * Intercepts every gesture, so the tabs themselves never receive touches and taps are resolved
     * by hitTestTabs instead.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Stops a running snap so the drag starts from the container's current
                    // position.
                    cancelAnimations()
                    touchDownTime = System.currentTimeMillis()
                    touchDownX = event.x
                    startContainerX = containerX
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val deltaX = event.x - touchDownX
                    val elapsed = System.currentTimeMillis() - touchDownTime
                    // A tap means release within 150 ms, movement under touchSlop and a hit on a
                    // tab; ACTION_CANCEL takes the same path.
                    if (elapsed <= 150 && Math.abs(deltaX) < touchSlop && hitTestTabs(event)) {
                        return true
                    }
                    settle(deltaX)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dX = event.x - touchDownX
                    val targetX = startContainerX + dX
                    setContainerX(targetX)
                    dispatchScroll()
                }
            }
        }
        return true
    }

    /**
     * currentOffset is how far the container sits from the nearest tab's snap position. If the
     * drag passed the slop and nearly equals that offset (within 10 px), the gesture began at that
     * tab's rest position, so it steps one tab. Example: resting on tab 2 and dragging -80 leaves
     * tab 2 nearest, the offset is -80 and the difference is 0, so the target is 3.
     */
    private fun settle(deltaX: Float) {
        val from: Int = getClosest()
        val targetOffset = getTabOffset(from)
        val currentOffset = containerX - targetOffset

        var target: Int = from
        if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX - currentOffset) < 10) {
            //NOTE here, making the assumption that DX is positive when scrolling *backward*
            target = when {
                deltaX < 0 -> target + 1
                else -> target - 1
            }
            target = Math.max(0, target)
            target = Math.min(container.childCount - 1, target)
        }
        animateToTab(target, 200)
    }

    private fun getClosest(): Int {
        val posX = centerX - container.x
        return container.nearestTabIndex(posX)
    }

    /**
     * With zero tabs, min gives -1 and max gives 0; getChildAt(0) is then null, so no callback
     * fires.
     */
    private fun dispatchSelected(index: Int) {
        current = Math.max(0, Math.min(index, container.childCount - 1))
        if (listener == null) return
        val v = container.getChildAt(current) ?: return
        listener!!.onTabSelected(current, v, container)
    }

    /**
     * Moves from containerX by deltaX over duration, reporting position-based progress on each
     * frame. Android calls onAnimationEnd after a cancel too, so an interrupted snap still selects
     * its target.
     */
    private fun animateToTab(index: Int, duration: Long) {
        val targetOffset = getTabOffset(index)
        val deltaX = targetOffset - containerX
        cancelAnimations()
        animator.duration = duration
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                dispatchSelected(index)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        val postX = containerX
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            val offset = deltaX * value
            setContainerX(postX + offset)
            dispatchScroll()
        }
        animator.start()
    }

    fun selectTab(index: Int) {
        scrollToTab(index, 200)
    }

    private fun scrollToTab(index: Int, duration: Long) {
        // Offsets cannot be computed before measurement, so the index is stored and onLayout
        // positions the container there.
        if (width == 0) {
            current = index
            return
        }

        val targetOffset = getTabOffset(index)
        val deltaX = targetOffset - containerX
        cancelAnimations()

        animator.duration = duration
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                dispatchSelected(index)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        val postX = containerX
        // from and the two views are captured once; the progress passed on is the animation
        // fraction, not a position.
        val from = getClosest()
        val fromView = container.getChildAt(from)
        val toView = container.getChildAt(index)

        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            val offset = deltaX * value
            setContainerX(postX + offset)
            notifyScrolling(from, index, fromView, toView, value)
        }

        animator.start()
    }

    /**
     * Listeners are stripped after cancel so that callbacks from earlier runs do not pile up on
     * the shared animator.
     */
    private fun cancelAnimations() {
        animator.cancel()
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
    }

    private fun setContainerX(x: Float) {
        containerX = x
        // The container x limits that put container.end or container.start under the frame centre.
        val min = centerX - container.end

        val max = centerX - container.start

        //Clamp with rubber-band resistance beyond the first and last tab
        container.x = ViewUtils.rubberBandClamp(x, min, max, 0.6666667f)
    }

    /**
     * onTabSelected fires after a snap and on every draw, onTabScrolled during selectTab
     * animations, and onSnapScrolled during drags, settles and draws.
     */
    interface OnSnapTabListener {

        fun onTabSelected(index: Int, view: View, container: ViewSnapTabContainer)

        fun onTabScrolled(from: Int, to: Int, fromView: View, toView: View, progress: Float,
                          container: ViewSnapTabContainer)

        fun onSnapScrolled(fromIndex: Int, toIndex: Int, fromView: View, toView: View,
                           progress: Float, container: ViewSnapTabContainer)
    }
}
