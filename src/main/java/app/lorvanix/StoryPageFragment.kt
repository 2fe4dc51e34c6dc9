/*
 * Shows one page of a story held by StoryActivity, either as HTML text or as a full-screen image,
 * and tracks how far the reader got through it. On resume the page registers itself with the
 * activity as the current fragment and then signals that it is shown. On pause it passes the item
 * id and the scroll progress to the activity's viewDetail. Text pages build up their progress from
 * scroll callbacks and layout changes, while image pages count as fully read at once. The
 * analytics getters read category, subtype and extra from the same story.
 */
package app.lorvanix

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.veldenex.activities.stories.StoryActivity
import com.underline.booktracker.R
import app.binding.ReaderBinding
import com.squareup.picasso.Callback
import app.ui2.PageFragment
import app.util.ImageUtils
import app.util.SpanUtils
import app.util.ViewUtils
import scrolling.ScrollListener
import kotlin.math.max
import kotlin.math.min

class StoryPageFragment : PageFragment(), ScrollListener {
    private lateinit var binding: ReaderBinding

    var userScrolled = false
    /**
     * Largest fraction of the content seen so far, from 0 to 1; onScrolled only ever raises it.
     */
    var scrollProgress = 0f

    override fun onPause() {
        super.onPause()
        // Hiding the page on pause is what saves the progress, so leaving the screen also records
        // it.
        onPageHidden()
    }

    override fun onResume() {
        super.onResume()
        val activity = hostActivity as StoryActivity?
        activity?.setCurrentFragment(this)
        onPageShown()
    }

    override fun onPageHidden() {
        super.onPageHidden()

        val activity = hostActivity as StoryActivity? ?: return
        // Returns without saving if the activity, story, items or item id is null.
        val itemId = activity.story?.items?.get(pageIndex)?.id ?: return
        (hostActivity as StoryActivity?)?.viewDetail?.update(itemId, scrollProgress)
    }

    override fun onScrolled(oldY: Int, y: Int) {
        // This is set on every onScrolled call, including the one made from the layout listener.
        userScrolled = true

        // Bottom edge of the visible window: the scroll offset plus the height of the viewport.
        val scrollAmount = y + this.binding.text.height

        val contentHeight = this.binding.content.height
        // Before layout the height is 0, and the division below would not give a usable fraction.
        if (contentHeight == 0) return

        // Furthest fraction of the content seen so far, capped at 1
        this.scrollProgress = min(max(scrollProgress, scrollAmount.toFloat() / contentHeight), 1f)
    }

    private fun showCurrentItem() {
        val activity = hostActivity as StoryActivity? ?: return
        val items = activity.story?.items ?: return
        val item = items.get(this.pageIndex)

        if (item != null) with (item) {
            if (TextUtils.isEmpty(item.imageUrl)) {
                this@StoryPageFragment.binding.text.visibility = View.VISIBLE
                this@StoryPageFragment.binding.title.text = this.title
                this@StoryPageFragment.binding.content.setText(
                    SpanUtils.fromHtml(activity, this.contentHtml), TextView.BufferType.SPANNABLE)

                // After each layout, progress is recomputed at the current offset. Content shorter
                // than the viewport therefore counts as read without any scrolling: y 0, viewport
                // 800, content 500 gives 1.6, which is capped to 1.
                this@StoryPageFragment.binding.content.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    this@StoryPageFragment.onScrolled(0, this@StoryPageFragment.binding.text.scrollOffsetY)
                }
            } else {
                this@StoryPageFragment.binding.image.visibility = View.VISIBLE
                ImageUtils.loadImageFull(
                    this@StoryPageFragment.fragmentTag,
                    this.imageUrl,
                    true,
                    R.drawable.white_placeholder,
                    false,
                    this@StoryPageFragment.binding.backgroundImage,
                    object : Callback {
                        public override fun onSuccess() {
                            this@StoryPageFragment.binding.loading.visibility = View.GONE
                            this@StoryPageFragment.binding.backgroundImage.visibility = View.VISIBLE
                        }

                        public override fun onError(e: Exception) {
                            // The loading indicator stays as it is on failure
                        }
                    })
                // An image page has nothing to scroll, so it is marked as fully seen right away.
                this@StoryPageFragment.scrollProgress = 1f
            }
        }

        // The scroll listener is attached on both text and image pages.
        this.binding.text.setListener(this)
    }

    private fun goToNextItem() {
        val activity = hostActivity as StoryActivity? ?: return
        activity.nextPage()
    }

    private fun goToPreviousItem() {
        val activity = hostActivity as StoryActivity? ?: return
        activity.previousPage()
    }

    private fun goBackInStory() {
        val activity = hostActivity as StoryActivity? ?: return
        activity.toggleAutoPlay()
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        // The binding is lateinit, so it must be bound before showCurrentItem and the click
        // listeners below use it.
        binding = ReaderBinding.bind(requireView())

        showCurrentItem()

        // A tap on the image or on the text area toggles autoplay through the activity.
        this.binding.image.setOnClickListener { this@StoryPageFragment.goBackInStory() }
        this.binding.textContainer.setOnClickListener { this@StoryPageFragment.goBackInStory() }
        // Page turns use a debounced listener, and each one is delegated to the activity.
        this.binding.navNext.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            public override fun onDebouncedClick(v: View) {
                this@StoryPageFragment.goToNextItem()
            }
        })
        this.binding.navPrev.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            public override fun onDebouncedClick(v: View) {
                this@StoryPageFragment.goToPreviousItem()
            }
        })
    }

    override fun shouldLogScreen(): Boolean {
        return true
    }

    override fun getAnalyticsCategory(): String? {
        val activity = hostActivity as StoryActivity? ?: return null
        // Every "book/" in the id is removed, so "book/42" becomes "42". The result is null when
        // there is no story or no book.
        return activity.story?.book?.replace("book/", "")
    }

    override fun getAnalyticsSubtype(): String? {
        val activity = hostActivity as StoryActivity? ?: return null
        return activity.story?.items?.get(this.pageIndex)?.id
    }

    override fun getAnalyticsExtra(): String? {
        val activity = hostActivity as StoryActivity? ?: return null
        return activity.story?.id
    }

    override fun getScreenName(): String {
        return "story_page"
    }

    override fun getLayoutId(): Int = R.layout.page_story

    override fun getFragmentName(): String = "PageStory"

    companion object {
        fun newInstance(pageIndex: Int): StoryPageFragment {
            val fragment = StoryPageFragment()
            // The page index is stored in the arguments bundle, which Android keeps when it
            // recreates the fragment.
            fragment.setArguments(bundleOf("page_index" to pageIndex))
            return fragment
        }
    }
}
