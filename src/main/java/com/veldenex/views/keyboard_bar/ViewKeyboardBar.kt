/*
 * Shows a bar of tappable icon items above the soft keyboard, where an item with children opens a
 * nested level of items. The root list comes from items. Each level that is entered pushes the
 * list it replaced on stack. The back button pops one level, or hides the keyboard at the root. A
 * tap on a leaf item also pops a level when nested. Every level change plays the hide animation,
 * swaps the rendered views when it ends and then plays the show animation. setEnabled either dims
 * the bar or swaps in disabledItems.
 */
package com.veldenex.views.keyboard_bar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.binding.KeyboardBarBinding
import app.util.KeyboardUtils
import app.util.ViewUtils
import com.veldenex.core.analytics.Analytics
import com.underline.booktracker.R
import java.util.Stack

class ViewKeyboardBar @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    /**
     * Base for one bar entry: createView builds and keeps its view, the bar attaches the click
     * handler, and a non-null children list makes the entry open that list as a new level.
     */
    abstract class Item (private val analyticsId: Analytics.ClickId, val children: ArrayList<Item>?) {
        var action: ItemAction? = null
            private set
        protected open var view: View? = null

        fun setAction(action: ItemAction?) {
            this.action = action
        }

        abstract fun createView(ctx: Context): View?

        abstract fun refresh()


        /**
         * Drops the click listener and the held view so a later createView starts fresh;
         * recycleItems calls this for the whole tree.
         */
        fun recycle() {
            view?.setOnClickListener(null)
            view = null
        }
    }

    abstract class ToggleItem (analyticsId: Analytics.ClickId, children: ArrayList<Item>?) :
        Item(analyticsId, children) {
        /**
         * Every assignment, even of the same value, calls refresh so the view shows the new state
         * at once.
         */
        var isSelected: Boolean = false
            set(value) {
                field = value
                refresh()
            }
    }

    class ImageItem (analyticsId: Analytics.ClickId, private val imageResId: Int, children: ArrayList<Item>?) : Item(analyticsId, children) {
        override fun createView(ctx: Context): View? {
            view = LayoutInflater.from(ctx).inflate(R.layout.item_kb_image, null)
            (view as? ImageView)?.setImageResource(imageResId)
            return view
        }

        override fun refresh() {}
    }

    class SelectableImageItem (analyticsId: Analytics.ClickId, private val imageResId: Int, children: ArrayList<Item>?) : ToggleItem(analyticsId, children) {
        override fun createView(ctx: Context): View? {
            view = LayoutInflater.from(ctx).inflate(R.layout.item_kb_sel_image, null)
            (view as? ImageView)?.setImageResource(imageResId)
            // Applies the current selection to the new view, since isSelected may have been set
            // before the view existed.
            refresh()
            return view
        }

        override fun refresh() {
            // Before createView or after recycle there is no view, so the state is only stored
            // until the next createView.
            val view = view ?: return
            if (isSelected) view.setBackgroundResource(R.drawable.background_item_kb)
            else view.background = null
        }
    }


    /**
     * Setting a new root drops any nested levels before rendering; null clears the stack but
     * leaves the shown views in place, because renderItems returns early on null.
     */
    var items : ArrayList<Item>? = null
        set(value) {
            field = value
            stack.clear()
            renderItems(value)
        }

    /**
     * When non-null, setEnabled(false) shows this list instead of dimming the bar.
     */
    var disabledItems : ArrayList<Item>? = null
    /**
     * The list currently rendered; navigateTo pushes it on stack before replacing it.
     */
    var currentItems : ArrayList<Item>? = null
    abstract class ItemAction {
        abstract fun onAction()
    }


    // animations
    private val containerView: View
    private val showAnimation: Animation
    private val hideAnimation: Animation
    private var binding: KeyboardBarBinding




    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_keyboard_bar, null)
        addView(view)
        containerView = view
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.keyboard_bar_in)
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.keyboard_bar_out)
        binding = KeyboardBarBinding.bind(view)
        binding.keyboardBarBack.setOnClickListener { v: View -> onBackClick(v) }

    }

    private fun onBackClick(v: View) {
        // At a nested level the back button returns one level; at the root it hides the keyboard.
        if (stack.size != 0) navigateBack()
        else KeyboardUtils.hideKeyboard(containerView)

    }

    /**
     * Lists of the levels above the current one, most recent on top; its size decides the back
     * icon and whether a leaf tap returns a level.
     */
    val stack = Stack<ArrayList<Item>?>()

    private fun renderItems(newItems: ArrayList<Item>?) {
        if (newItems == null) return
        // Recycles the views of the whole tree under items, recursing into children, before the
        // container is emptied.
        recycleItems(items)
        binding.keyboardBarContainer.removeAllViews()
        // Arrow icon when a level can be popped, keyboard-down icon at the root.
        binding.keyboardBarBack.setImageResource(if (stack.size != 0) R.drawable.input_back
        else R.drawable.input_keyboard_down)
        currentItems = newItems
        for (item in newItems) {
            val view: View? = item.createView(context)
            view?.setOnClickListener { v: View -> onItemClick(item, v) }
            binding.keyboardBarContainer.addView(view)
            val lp = view?.layoutParams
            // Gives each icon a 2 dp left margin and centres it vertically, when the container
            // hands out LinearLayout params.
            if (lp is LinearLayout.LayoutParams) {
                lp.leftMargin = ViewUtils.dpToPx(context, 2f).toInt()
                lp.gravity = Gravity.CENTER_VERTICAL
            }
        }
    }




    private fun onItemClick(item: Item, view: View) {
        // A bar dimmed by setEnabled(false) has alpha 0.3 and so ignores taps here.
        if (alpha != 1f) return
        (item.action)?.onAction()
        val children = item.children
        // A leaf runs its action and, inside a nested level, returns one level; an entry with
        // children runs its action and then opens them.
        if (children == null) {
            if (stack.size != 0) navigateBack()
        }
        else navigateTo(children)
    }

    /**
     * Walks children recursively so the views of nested levels are released too.
     */
    private fun recycleItems(items: ArrayList<Item>?) {
        if (items == null) return
        for (item in items) {
            item.recycle()
            recycleItems(item.children)
        }
    }

    private fun animateHide(action: () -> Unit) {
        // The listener is set anew on each call so it carries this call's action.
        hideAnimation.setAnimationListener(AnimationEndListener(action))
        containerView.startAnimation(hideAnimation)
    }

    private inner class AnimationEndListener(private val action: () -> Unit) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            try {
                // The level swap runs before the show animation starts, so the animation reveals
                // the new items.
                action.invoke()
                containerView.startAnimation(showAnimation)
            } catch (e: Throwable) { }
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    private fun navigateTo(items: ArrayList<Item>) {
        animateHide {
            // The push happens after the hide animation, so currentItems is still the outgoing
            // level at that point.
            stack.push(currentItems)
            renderItems(items)
        }
    }

    /**
     * Returns true when there is a level to leave; the pop itself waits for the hide animation to
     * end.
     */
    fun navigateBack(): Boolean {
        if (stack.isEmpty()) return false
        animateHide {
            val pop = stack.pop()
            renderItems(pop)
        }
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recycleItems(items)
    }

    /**
     * Without disabledItems, disabling only sets alpha to 0.3, which onItemClick treats as off.
     * With disabledItems, disabling renders that list without touching stack, and enabling clears
     * stack and renders the root items again.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (disabledItems == null) {
            alpha = if (enabled) 1f else 0.3f
        } else if (enabled) {
            stack.clear()
            renderItems(items)
        } else {
            renderItems(disabledItems)
        }
    }

}
