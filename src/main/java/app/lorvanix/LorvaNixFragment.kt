/*
 * Drives the page shown at the end of a story inside StoryActivity: it shows the story's book and
 * user, a follow toggle, a share button and a feed of similar collections. The binding and the
 * DiscoverFeed controller are created together in onViewStateRestored, and every later handler
 * uses both. Most handlers read the current story from the host activity and return silently when
 * either is absent. The FeedListener callbacks mostly forward to the feed controller. Sharing can
 * detour through a login screen, whose OK result is routed back to shareStory after a delay.
 */
package app.lorvanix

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import app.binding.BookShareBinding
import app.discover.DiscoverFeed
import app.documents.list.DocumentRowViewHolder
import app.ui2.PageFragment
import app.util.ImageUtils
import app.util.ShareUtils
import app.util.ViewUtils
import app.vital.model.VitalViewModel
import com.veldenex.activities.books.book_profile.BookProfileActivity
import com.veldenex.activities.login.LoginActivity
import com.veldenex.activities.stories.StoryActivity
import com.veldenex.activities.user_profile.UserProfileActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.Story
import com.veldenex.core.db.documents.Users
import com.veldenex.core.db.documents.inlined.discover.DiscoverCollection
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem
import com.veldenex.core.db.documents.inlined.discover.DiscoverSection
import com.veldenex.core.db.documents.inlined.discover.DiscoverStory
import com.underline.booktracker.R
import data.request.RequestManager

class LorvaNixFragment : PageFragment(), DiscoverFeed.FeedListener {
    override fun getScreenName(): String = "story_end"

    override fun getFragmentName(): String = "PageLorvaNix"

    override fun getAnalyticsExtra(): String? {
        // The safe cast yields null for a host that is not a StoryActivity, so analytics then gets
        // no extra.
        val activity = hostActivity as StoryActivity? ?: return null
        val story = activity.story ?: return null
        return story.id
    }

    override fun getAnalyticsCategory(): String? {
        val activity = hostActivity as StoryActivity? ?: return null
        val story = activity.story ?: return null
        val bookId = story.book
        // Strips every "book/" occurrence, so a book value of "book/abc" is reported as "abc"; a
        // null book gives a null category.
        return if (bookId != null) bookId.replace("book/", "") else null
    }

    override fun getAnalyticsFlag(): Boolean? = true

    override fun getLayoutId(): Int {
        return R.layout.page_story_end
    }

    /**
     * Both lateinit fields are assigned only in onViewStateRestored; any method reaching them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var feedController: DiscoverFeed
    private lateinit var binding : BookShareBinding

    companion object {
        /**
         * The page index travels in the arguments bundle under "page_index", so it survives
         * fragment recreation.
         */
        fun newInstance(pageIndex : Int): LorvaNixFragment {
            return LorvaNixFragment().apply {
                arguments = bundleOf(
                    "page_index" to pageIndex
                )
            }
        }
    }

    /**
     * Completion callback for the query started in playStory, which hid the page before loading.
     */
    private fun onStoryLoaded(
        query: BVDocument.Query, error: Throwable?, document: BVDocument?
    ) {
        // The query is cleared first, so it is released even when the fragment has detached
        // meanwhile.
        query.clear()
        if (!isAttachedToActivity) {
            return
        }
        // Visibility is restored before the Story cast, so a missing document or a non-Story
        // document still unhides the page. Only a detached fragment stays hidden.
        setHiddenInActivity(false)
        val story = document as Story? ?: return
        val discoverStory : DiscoverStory = story.discoverStory
        feedController.openStoryPage(discoverStory)
    }

    /**
     * Adds the story's author to the session's following list and persists it.
     */
    private fun followUser() {
        val activity = hostActivity as StoryActivity? ?: return
        val title = activity.story ?: return

        Analytics.getInstance()
            .logClick(Analytics.ClickId.follow, analyticsContext)

        // Falls back to a fresh Users list at the session's user path under "discover/following"
        // when none is loaded yet.
        var users: Users? = mainApplication.sessionManager.usersLiveData.getValue()
        if (users == null) {
            users = Users(mainApplication.sessionManager.userPath, "discover/following")
        }
        val userId = DB.getDbIdFromId(title.user)
        // add returns false for an author already present, so a duplicate follow shows no toast
        // and submits no write.
        if (users.add(userId)) {
            Toast.makeText(activity, navigator.followUserToastMessage, Toast.LENGTH_SHORT).show()
            RequestManager.getInstance().submit(users.getWriteJob(instanceName, activity))
        }
        // Runs whether or not the list changed, so the toggle always reflects the session state.
        refreshFollowState()
    }

    private fun onBackClicked(v: View) {
        val activity = hostActivity ?: return
        activity.onBackPressed()
    }

    /**
     * Returns true when the caller must not share now. That is the case when no config manager
     * exists (no login is started then) or when a login screen was opened. Returns false when
     * needsLoginToShareBook is false, and sharing then goes ahead.
     */
    private fun requireLoginForShare(): Boolean {
        val configManager = mainApplication.configManager ?: return true
        if (!configManager.needsLoginToShareBook(mainApplication)) {
            return false
        }
        startLogin(
            R.string.share_story,
            R.string.login_for_share,
            R.string.login_or_signup_with_email_button_title,
            LoginActivity.LoginMode.LoginOrRegister,
            LoginActivity.LoginParams(2, 0, 0),
            analyticsContext,
            Analytics.RequestLoginType.share
        )
        return true
    }

    /**
     * firstCode 2 is the value passed in LoginParams by requireLoginForShare, so only a
     * share-triggered login resumes sharing.
     */
    private fun onLoginResult(loginParams: LoginActivity.LoginParams) {
        // The login was requested for sharing
        if (loginParams.firstCode == 2) {
            shareStory()
        }
    }

    private fun openBookProfile() {
        val activity = hostActivity as StoryActivity? ?: return
        val item : DiscoverStory = activity.story ?: return
        val intent = BookProfileActivity.makeIntent(activity, item)
        val options = BookProfileActivity.makeBundle(activity)
        startActivity(intent, options)
        Analytics.getInstance().logClick(Analytics.ClickId.book_profile, analyticsContext)
    }

    private fun openUserProfile() {
        val activity = hostActivity as StoryActivity? ?: return
        val item = activity.story ?: return
        val intent = UserProfileActivity.createIntent(activity, item.user)
        val options = UserProfileActivity.makeEnterAnimationBundle(activity)
        startActivity(intent, options)
        Analytics.getInstance().logClick(Analytics.ClickId.user_profile, analyticsContext)
    }

    /**
     * Fills the header from the current story and hands its similar collections to the feed. It
     * needs feedController to exist, which is why onViewStateRestored builds the controller before
     * calling it.
     */
    private fun bindStory() {
        val activity: StoryActivity = hostActivity as StoryActivity? ?: return
        val item: DiscoverStory = activity.story ?: return
        val other: ArrayList<DiscoverCollection> = item.similar_collections
        feedController.setCollections(other)
        binding.followUserText.setText(
            getString(R.string.follow_user, item.userDisplayName)
        )

        binding.userName.text = item.userDisplayName
        ImageUtils.loadImageWithPlaceholder(fragmentName, item.bookThumbnailUrl, false, R.drawable.placeholder_book, binding.bookThumbnail)
        ImageUtils.loadImageWithPlaceholder(fragmentName, item.userThumbnailUrl, false, R.drawable.user_settings_low, binding.userThumbnail)

        refreshFollowState()
    }

    /**
     * Checks login first; when requireLoginForShare returns true, sharing resumes later through
     * onLoginResult after a successful login.
     */
    private fun shareStory() {
        val activity = hostActivity as StoryActivity? ?: return
        val discoverStory : DiscoverStory = activity.story ?: return

        // Require login:
        if (requireLoginForShare()) {
            return
        }
        ShareUtils.shareDocument(
            this,
            activity,
            analyticsContext,
            discoverStory.story,
            3,
            object : ShareUtils.ShareResultListener {
            // Hides the page while the share flow runs. The attachment check keeps a late callback
            // from touching a detached fragment.
            override fun onStarted() {
                if (!isAttachedToActivity) {
                    return
                }
                setHiddenInActivity(true)
            }

            override fun onFinished(newShare: Boolean) {
                if (!isAttachedToActivity) {
                    return
                }
                setHiddenInActivity(false)
            }
        })
    }

    /**
     * Mirrors followUser but removes the author. No write is submitted when remove reports the
     * author was absent, and no toast is shown.
     */
    private fun unfollowUser() {
        val activity = hostActivity as StoryActivity? ?: return
        val item = activity.story ?: return

        Analytics.getInstance().logClick(Analytics.ClickId.unfollow, analyticsContext)

        var users: Users? = mainApplication.sessionManager.usersLiveData.getValue()
        if (users == null) {
            users = Users(mainApplication.sessionManager.userPath, "discover/following")
        }
        val userId = DB.getDbIdFromId(item.user)
        if (users.remove(userId)) {
            RequestManager.getInstance().submit(users.getWriteJob(instanceName, activity))
        }
        refreshFollowState()
    }

    /**
     * The toggle is checked when the user is not yet following, so checked means "Follow" and a
     * click calls followUser. Unchecked shows "Following" and a click calls unfollowUser.
     */
    private fun refreshFollowState() {
        val activity = hostActivity as StoryActivity? ?: return
        val item = activity.story ?: return
        val userId = DB.getDbIdFromId(item.user)
        val isFollowing = mainApplication.sessionManager.isSharedWithId(userId)
        binding.userFollow.isChecked = !isFollowing
        binding.userFollow.setText(if (binding.userFollow.isChecked) R.string.follow else R.string.following)
    }

    override fun openInspiredItem(
        item: DiscoverItem,
        type: VitalViewModel.DocumentType
    ) {
        feedController.openVitalPage(item, type)
    }

    /**
     * Forwards every result to the feed controller first, since the feed may have started its own
     * activities. Only OK results go on to the login handling below.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        feedController.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when(requestCode) {
            // Result of the login screen
            796 -> {
                val loginParams: LoginActivity.LoginParams = parseLoginRequest(data)
                // The login result is handled on the main looper 1000 ms later rather than
                // immediately.
                Handler(Looper.getMainLooper()).postDelayed({
                    onLoginResult(loginParams)}
                    , 1000)
            }
        }
    }

    /**
     * Loads the story document for the given path and opens it through onStoryLoaded. A null or
     * empty path does nothing.
     */
    override fun playStory(story: DiscoverStory) {
        val storyId = story.path ?: return
        if (TextUtils.isEmpty(storyId)) {
            return
        }
        val query = BVDocument.getQuery(instanceName, storyId, false, Story::class.java)
        // Hidden before the asynchronous load; onStoryLoaded unhides it unless the fragment has
        // detached.
        setHiddenInActivity(true)
        query.addListener { error, document ->
            onStoryLoaded(query, error, document)
        }
    }

    /**
     * Section pages are not opened from this screen.
     */
    override fun openSectionPage(section: DiscoverSection) {}

    override fun saveItemAt(sectionIndex: Int, itemIndex: Int) {
        feedController.onSaveClick(sectionIndex, itemIndex)
    }

    override fun openUser(user: String) {
        feedController.openUserProfile(user)
    }

    /**
     * Page visibility tracking follows the fragment lifecycle: hidden on pause and shown on
     * resume.
     */
    override fun onPause() {
        super.onPause()
        onPageHidden()
    }

    override fun onResume() {
        super.onResume()
        onPageShown()
    }

    /**
     * Delegates to the feed's openDeepLink and hides the page between the listener's onStarted and
     * onFinished, as in shareStory.
     */
    override fun toggleSaveAt(sectionIndex: Int, itemIndex: Int) {
        feedController.openDeepLink(sectionIndex, itemIndex, object : ShareUtils.ShareResultListener {
            override fun onStarted() {
                if (!isAttachedToActivity) {
                    return
                }
                setHiddenInActivity(true)
            }

            override fun onFinished(newShare: Boolean) {
                if (!isAttachedToActivity) {
                    return
                }
                setHiddenInActivity(false)
            }
        })
    }

    /**
     * Forwards to the feed controller's playStoryIdeas with the given story.
     */
    override fun shareStory(story: DiscoverStory) {
        feedController.playStoryIdeas(story)
    }

    override fun openQuote(
        quotes: BVDocuments,
        items: ArrayList<DiscoverItem>,
        quote: Quote
    ) {
        feedController.openQuotesPage(quotes, items, quote)
    }

    override fun openHighlight(
        highlights: BVDocuments,
        items: ArrayList<DiscoverItem>,
        highlight: Highlight
    ) {
        feedController.openHighlightsPage(highlights, items, highlight)
    }

    override fun openIdea(
        ideas: BVDocuments,
        items: ArrayList<DiscoverItem>,
        idea: Idea
    ) {
        feedController.openIdeasPage(ideas, items, idea)
    }

    override fun openAction(
        actions: BVDocuments,
        items: ArrayList<DiscoverItem>,
        action: Action
    ) {
        feedController.openActionsPage(actions, items, action)
    }

    override fun openBook(
        item: DiscoverItem
    ) {
        feedController.openBookProfile(item)
    }

    /**
     * Views are bound here rather than in onViewCreated, so the binding, the controller and the
     * click listeners are recreated on each view-state restore.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        binding = BookShareBinding.bind(requireView())
        // The controller gets this fragment both as its host and as its FeedListener, so feed
        // events come back through the overrides above.
        feedController = DiscoverFeed(instanceName, this, analyticsContext, hostActivity, binding.sections, true, DocumentRowViewHolder.RowContentMode.BookAndUser, true, this)
        bindStory()

        binding.pageX.setOnClickListener { onBackClicked(it)}
        // Debounced so that rapid taps do not send several follow or unfollow writes. The branch
        // reads the toggle state set by refreshFollowState.
        binding.userFollow.setOnClickListener(object  : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                if(binding.userFollow.isChecked)  followUser() else unfollowUser()
            }
        })
        binding.shareStory.setOnClickListener(object  : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                shareStory()
            }
        })
        binding.bookThumbnailContainer.setOnClickListener(object  : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                openBookProfile()
            }
        })
        // The user name row and the user thumbnail both open the same profile screen.
        binding.user.setOnClickListener(object  : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                openUserProfile()
            }
        })
        binding.userThumbnailContainer.setOnClickListener(object  : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                openUserProfile()
            }
        })
    }


}
