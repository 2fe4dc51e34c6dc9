/*
 * Shows a discover story as a slideshow of pages that advance by themselves, with save and comment
 * actions for the current page. The story arrives as a parcelable intent extra, and
 * loadStoryFromIntent builds a pager with one page per story item plus one extra final page. The
 * progress bar moves the slideshow forward through onCompleted. dispatchTouchEvent pauses the bar
 * while a finger is down and closes the story on a downward swipe. Closing always goes through
 * closeStory, which reports the view detail and then either finishes or shows a feedback dialog;
 * onSubmit records the answer and finishes.
 */
package com.veldenex.activities.stories

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.binding.StoryBinding
import app.dialogs.FeedbackDialog
import app.lorvanix.LorvaNixFragment
import app.lorvanix.StoryPageFragment
import app.ui2.BaseActivity
import app.ui2.PageFragment
import toast.Toaster
import app.util.ViewUtils
import com.veldenex.activities.comments.CommentsActivity
import com.veldenex.activities.login.LoginActivity
import com.veldenex.activities.main.DeepLinkRouter
import com.veldenex.activities.main.MainActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.detail.view.AnalyticsViewDetail
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.inlined.discover.DiscoverStory
import com.veldenex.views.ViewAutoPlayProgressBar
import com.underline.booktracker.R
import data.request.RequestManager
import java.util.Date
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

class StoryActivity : BaseActivity(), ViewAutoPlayProgressBar.ProgressListener, FeedbackDialog.FeedbackListener {

    companion object {
        /**
         * Puts the story under the "story" key, which loadStoryFromIntent reads back.
         */
        fun createIntent(context: Context, story: DiscoverStory): Intent {
            return Intent(context, StoryActivity::class.java).apply {
                putExtra("story", story)
            }
        }

        /**
         * The activity slides in vertically here, and finish plays the matching vertical exit.
         */
        fun makeTransitionOptions(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(
                context,
                R.anim.screen_vertical_in,
                R.anim.screen_stay
            ).toBundle()
        }

    }

    /**
     * The adapter has pageCount + 1 positions; the last one is a LorvaNixFragment. For pageCount
     * 3, positions 0–2 are story pages and position 3 is the extra page.
     */
    class StoryPagerAdapter(activity: BaseActivity, private val pageCount: Int) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return pageCount + 1
        }

        override fun createFragment(position: Int): PageFragment {
            return if (position == pageCount) {
                LorvaNixFragment.newInstance(position)
            } else {
                StoryPageFragment.newInstance(position)
            }
        }
    }

    lateinit var binding: StoryBinding

    /**
     * Story passed to this activity
     */
    var story: DiscoverStory? = null
        private set

    /**
     * Read and written only through the two locked accessors below.
     */
    private var currentFragment: PageFragment? = null

    private val fragmentLock = ReentrantLock()

    /**
     * Time in milliseconds of the last ACTION_DOWN, used to measure how long a press lasted.
     */
    private var pressTime = 0L

    private var autoPlayPaused = false

    /**
     * Progress saved when auto-play is paused, used to resume at the same point. A page change
     * resets it to 0, so resuming on a new page starts from the beginning.
     */
    private var elapsedTime = 0L

    fun getCurrentPageFragment(): PageFragment? {
        fragmentLock.withLock {
            return currentFragment
        }
    }

    fun setCurrentFragment(value: PageFragment?) {
        fragmentLock.withLock {
            currentFragment = value
        }
    }

    /**
     * Aggregated view detail: reported once in closeStory and kept across recreation through the
     * saved instance state.
     */
    var viewDetail = AnalyticsViewDetail()
        private set

    /**
     * Copies the current page into the user's documents and gives feedback. Any missing
     * prerequisite (dead activity, analytics context, story, user or page) ends the call silently
     * before anything is written.
     */
    private fun saveCurrentItem() {

        if (!isAlive) {
            return
        }

        val context = getCurrentPageFragment()?.analyticsContext ?: return
        val story = story ?: return
        val user = mainApplication.sessionManager.user ?: return

        val currentItem = binding.pages.currentItem
        val page = story.items.getOrNull(currentItem) ?: return

        val sessionManager = mainApplication.sessionManager

        val documents = BVDocuments()
        // An existing vital for the story's book keys is reused; otherwise a new vital copy is
        // created and added to the same batch. The batch therefore holds either one document (page
        // copy) or two (vital plus page copy).
        val userVital = sessionManager.findVitalByKeys(story.book_keys) ?: story.makeVitalCopy(user).also {
            documents.add(it)
        }

        val copy = page.makeDocumentCopy(user.documentId, userVital.documentId, story) ?: return
        documents.add(copy)

        if (documents.isEmpty()) {
            return
        }

        // The login check runs only when a new vital is part of the batch, that is, when the size
        // is 2.
        if (documents.size > 1) {
            if (showLoginIfNeeded()) {
                return
            }
        }

        Analytics.getInstance().logClick(
            Analytics.ClickId.save_shared,
            context
        )

        // The counter and the document filter change before the write is submitted, so updatePage
        // immediately shows the page as saved with the new count.
        ++page.saveCounter
        sessionManager.documentFilter.addSourceId(page.path)
        updatePage(currentItem)

        RequestManager.getInstance().submit(documents.getWriteJob(watchDogName, this))

        val contentView = getContentView() ?: return
        // The toast is placed 130dp above the bottom of the content view.
        val yPosition = contentView.bottom - ViewUtils.dpToPx(this, 130f)

        // show success message with action
        Toaster.show(this, yPosition, contentView as ViewGroup, R.string.saved_to_my_books, object : Toaster.ToastAction {
            override fun onAction() {
                if (!isAlive) {
                    return
                }

                // The toast action opens the main screen on the my-books path for the saved copy.
                val path = DeepLinkRouter.documentPath(copy, ".Main/main/page_my_books")
                startActivity(MainActivity.createIntent(this@StoryActivity, path, Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
        })

        mainApplication.viewModelProvider.notifyDocumentUpdated(copy)
    }

    /**
     * The order matters: the fragment is told it is hidden, then the view detail is reported, and
     * only then may the activity finish.
     */
    private fun closeStory() {
        // Notify the current fragment
        getCurrentPageFragment()?.onPageHidden()
        // Report aggregate view detail
        val context = analyticsContext
        viewDetail.report(context)
        // Prompt user for feedback or finish
        showFeedbackOrFinish()
    }

    /**
     * Returns true when the caller must stop saving. Missing settings or a missing analytics
     * context also count as stop, not only an actual login prompt.
     */
    private fun showLoginIfNeeded(): Boolean {
        // show login to user if he has reached local save limit
        val settings = userSettings ?: return true

        if (settings.needsLoginToSaveDocumentWithLimit(mainApplication)) {
            // perform registration
            val context = getCurrentPageFragment()?.analyticsContext ?: return true
            startLogin(
                R.string.save_book_note,
                R.string.to_save_more_need_account,
                R.string.login_or_signup_with_email_button_title,
                LoginActivity.LoginMode.LoginOrRegister,
                LoginActivity.LoginParams(0, 0, 0),
                context,
                Analytics.RequestLoginType.save
            )
            return true
        }

        return false
    }

    override fun shouldLogScreen(): Boolean {
        return false
    }

    override fun shouldHideSystemUi(): Boolean {
        return true
    }

    override fun getAnalyticsFlag(): Boolean {
        return true
    }

    override fun getScreenId(): String? {
        return "story"
    }

    override fun getAnalyticsTag(): String? {
        return story?.id
    }

    override fun getWatchDogPrefix(): String {
        return "StorySlideShowActivity"
    }

    override fun initViews() {
        binding = StoryBinding.inflate(LayoutInflater.from(this))
        contentRoot = binding.root
    }

    /**
     * Every event is still passed to super, so the pager keeps receiving swipes. The extra last
     * page skips the gesture handling entirely.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.dispatchTouchEvent(ev)
        }

        // if it is last visible page, allow some interaction
        if (isLastPage) {
            return super.dispatchTouchEvent(ev)
        }

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Pressing pauses the progress bar, so holding a finger on a page freezes
                // auto-advance.
                touchDownPoint.set(ev.x, ev.y)
                pressTime = System.currentTimeMillis()
                if (!binding.progressBar.paused) {
                    binding.progressBar.paused = true
                }
            }
            MotionEvent.ACTION_UP -> {
                val pressDuration = System.currentTimeMillis() - pressTime
                val deltaX = ev.x - touchDownPoint.x
                val deltaY = ev.y - touchDownPoint.y
                val magnitude = sqrt(deltaX * deltaX + deltaY * deltaY)

                binding.progressBar.paused = false
                // Quick taps (150ms or less and 10dp or less of movement) are left to the page.
                // Example: down at (100,100), up at (110,160) after 100ms gives deltaX 10 and
                // deltaY 60, so magnitude is about 60.8px. At 3x density 10dp is 30px, so this
                // counts as a gesture, and since 60 > 10 the swipe is downward and mostly
                // vertical.
                if (pressDuration > 150 || magnitude > ViewUtils.dpToPx(this, 10f)) {
                    var hasScrolledWithinPage = false
                    getCurrentPageFragment()?.let { fragment ->
                        if (fragment is StoryPageFragment) {
                            hasScrolledWithinPage = fragment.userScrolled
                            // Cleared here so a scroll within the page blocks only this one
                            // gesture, not the next.
                            fragment.userScrolled = false
                        }
                    }
                    // Only swipe to close if user hasn't scrolled and the swipe was mostly vertical
                    if (!binding.progressBar.paused && !hasScrolledWithinPage && deltaY > abs(deltaX) && magnitude > ViewUtils.dpToPx(this, 10f)) {
                        // Swipe down to close
                        closeStory()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun finish() {
        super.finish()
        // Exit animation mirrors the entry from makeTransitionOptions.
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            // Result of a login prompt: the save is retried only when the parsed response's first
            // code is 0.
            796 -> {
                val response = parseLoginRequest(data)
                if (response.firstCode == 0) {
                    saveCurrentItem()
                }
            }
            798 -> {
                val addedCount = data?.getIntExtra("added_comments", 0) ?: 0
                val totalCount = data?.getIntExtra("total_comments", 0) ?: 0
                val currentItem = binding.pages.currentItem
                val item = story?.items?.get(currentItem) ?: return
                // Reconciles comment counts. Counter 5 with total 8 becomes 8. Counter 5 with
                // total 0 and 2 added becomes 7.
                if (item.commentCounter < totalCount) {
                    // Adopt the reported total if it is higher
                    item.commentCounter = totalCount
                } else {
                    // Otherwise just increase comment count by the newly added comments
                    item.commentCounter += addedCount
                }
                binding.commentsCount.text = String.format(Locale.getDefault(), "%d", item.commentCounter)
            }
        }
    }

    override fun onBackPressed() {
        closeStory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        if (intent != null) {
            loadStoryFromIntent(intent)
        }

        // A page that is already saved ignores further taps.
        binding.saveContainer.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                if (binding.saved.isChecked) {
                    return
                }

                saveCurrentItem()
            }
        })

        binding.commentContainer.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                val item = story?.items?.get(binding.pages.currentItem) ?: return
                // Request code 798 routes the comment totals back to onActivityResult.
                startActivityForResult(CommentsActivity.createIntent(this@StoryActivity, item), 798, CommentsActivity.makeOpenAnimation(this@StoryActivity))
            }
        })

        binding.close.setOnClickListener { closeStory() }

        binding.pages.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updatePage(position)
                // A newly selected page starts with no saved progress for toggleAutoPlay.
                elapsedTime = 0
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent == null) {
            return
        }

        loadStoryFromIntent(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // If no detail was saved, the fresh instance created at construction is kept.
        viewDetail = savedInstanceState.getParcelable("save_view_detail") ?: return
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("save_view_detail", viewDetail)
    }

    /**
     * A missing story or an empty item list closes the activity after a delay instead of building
     * a pager. That close still passes through closeStory, so the feedback prompt can appear. A
     * new intent replaces the story and rebuilds the pager.
     */
    private fun loadStoryFromIntent(intent: Intent) {
        story = intent.getParcelableExtra("story")

        val story = story
        if (story == null) {
            scheduleClose()
            return
        }

        val pageCount = story.items?.size ?: 0
        if (pageCount == 0) {
            scheduleClose()
            return
        }

        setupPager(pageCount)
    }

    private fun scheduleClose() {
        // The close runs 500ms later rather than immediately.
        Handler().postDelayed({
            closeStory()
        }, 500)
    }

    /**
     * The progress bar's max is the page count, so setting progress to the position marks one unit
     * per finished page. The save checkbox state comes from the session's document filter, which
     * saveCurrentItem updates.
     */
    private fun updatePage(position: Int) {
        if (isLastPage) {
            binding.progressBar.visibility = View.GONE
            setNavigationVisibility(View.GONE)
        } else {
            binding.progressBar.visibility = View.VISIBLE
            binding.progressBar.progress = position
            setNavigationVisibility(View.VISIBLE)

            val item = story?.items?.get(position) ?: return
            val wasSaved = mainApplication.sessionManager.documentFilter.containsId(item.path)
            binding.savedCount.text = String.format(Locale.getDefault(), "%d", item.saveCounter)
            binding.commentsCount.text = String.format(Locale.getDefault(), "%d", item.commentCounter)
            binding.saved.visibility = View.VISIBLE
            binding.saved.isChecked = wasSaved
        }
    }

    /**
     * True only on the final adapter position, the extra page. With pageCount 3 there are 4 items,
     * so this holds when currentItem is 3. It is false before an adapter is set.
     */
    private val isLastPage: Boolean
        get() {
            val adapter = binding.pages.adapter
            return adapter != null && adapter.itemCount == binding.pages.currentItem + 1
        }

    fun nextPage() {
        binding.pages.currentItem = binding.pages.currentItem + 1
    }

    fun previousPage() {
        // Clamped so going back from the first page stays at 0.
        binding.pages.currentItem = max(0, binding.pages.currentItem - 1)
    }

    /**
     * Each close with a signed-in user increments a persisted counter in the "story" preferences,
     * even when no dialog follows. The dialog then also needs no earlier response, fewer than 3
     * dismissals, and at least 2 days since the last dismissal.
     */
    private fun showFeedbackOrFinish() {
        // Do nothing without session
        val user = mainApplication.sessionManager.user
        if (user == null) {
            finish()
            return
        }

        // Assess eligibility for feedback
        val preferences = getSharedPreferences("story", Context.MODE_PRIVATE)
        val storyViewCount = preferences.getInt("count", 0) + 1
        preferences.edit().putInt("count", storyViewCount).apply()

        // Require user to have viewed at least 2 stories
        if (storyViewCount < 2) {
            finish()
            return
        }

        // Don't show dialog if user already responded or has dismissed 3 times
        val hasResponded = !TextUtils.isEmpty(user.storyFeedbackMessage)
        if (hasResponded || user.storyFeedbackDismissCount >= 3) {
            finish()
            return
        }

        // Check feedback freshness (default to EPOCH date if not set so it will show)
        val lastDismissTime = user.storyFeedbackDismissTimestamp ?: Date(0)
        val timeElapsed = System.currentTimeMillis() - lastDismissTime.time
        val secondsElapsed = timeElapsed / 1000

        // Must be more than 2 days stale to show again
        val staleThreshold = (2 * 24 * 60 * 60).toLong()
        if (secondsElapsed < staleThreshold) {
            finish()
            return
        }

        // Stops the progress bar so pages do not advance behind the dialog.
        binding.progressBar.reset()
        FeedbackDialog(analyticsContext, this, this).show()
    }

    private fun setNavigationVisibility(visibility: Int) {
        binding.close.visibility = visibility
        binding.options.visibility = visibility
    }

    /**
     * The bar is started with 15000 here, in onCompleted and in toggleAutoPlay. offscreenPageLimit
     * 2 keeps up to two pages on each side of the current one alive.
     */
    private fun setupPager(pageCount: Int) {
        binding.progressBar.max = pageCount
        binding.progressBar.start(15000)
        binding.progressBar.listener = this
        binding.pages.adapter = StoryPagerAdapter(this, pageCount)
        binding.pages.offscreenPageLimit = 2

        updatePage(0)
    }

    /**
     * Pausing stores the bar's elapsed time before resetting it. Resuming starts again from that
     * elapsed time rather than from zero.
     */
    fun toggleAutoPlay() {
        if (!autoPlayPaused) {
            elapsedTime = binding.progressBar.elapsedTime
            binding.progressBar.reset()
        } else {
            binding.progressBar.start(15000, elapsedTime)
        }
        autoPlayPaused = !autoPlayPaused
    }

    /**
     * The timer is not restarted once the extra last page is reached, so auto-advance stops there.
     */
    override fun onCompleted() {
        nextPage()

        if (!isLastPage) {
            binding.progressBar.start(15000)
        }
    }

    /**
     * Position of the last ACTION_DOWN, used with the ACTION_UP position to measure swipe
     * direction and length.
     */
    private val touchDownPoint = PointF()

    override fun onSubmit(response: String?) {
        val user = mainApplication.sessionManager.user
        if (user == null) {
            finish()
            return
        }
        // A null response means the dialog was dismissed. The dismissal count and timestamp
        // updated here feed the limit checks in showFeedbackOrFinish.
        if (response != null) {
            user.storyFeedbackMessage = response
            user.storyFeedbackQuestion = userSettings.storyFeedbackMessage
            user.storyFeedbackResponseTime = null
        } else {
            ++user.storyFeedbackDismissCount
            user.storyFeedbackDismissTimestamp = Date()
        }
        RequestManager.getInstance().submit(user.getWriteJob(watchDogName, false))
        // The activity finishes 300ms after the user write job is submitted.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 300)
    }

}
