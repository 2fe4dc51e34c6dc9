/*
 * Shows one user's profile: a header with thumbnail, name, biography, counters and a follow
 * toggle, above a feed of discover sections. createIntent must run first, because it registers the
 * UserProfileModel that the screen later fetches by key; if no model is found, the screen closes
 * itself after 50 ms. Once created, the activity observes the model's user and discover data,
 * binds the header and hands the sections to a DiscoverFeed, which also receives most of the feed
 * callbacks this activity gets as a listener. Follow and unfollow edit the model's following list,
 * submit its write job and update the counters locally, and pressing back removes the model from
 * the provider.
 */
package com.veldenex.activities.user_profile

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import app.binding.UserProfileBinding
import app.dialogs.BottomDialog
import app.discover.DiscoverFeed
import app.vital.model.VitalViewModel.DocumentType
import app.documents.list.DocumentRowViewHolder
import app.profile.UserProfileModel
import app.session.DocumentIndex
import app.ui2.BaseActivity
import app.util.ViewUtils
import app.util.ImageUtils
import app.util.ShareUtils
import app.util.ShareUtils.ShareResultListener
import com.veldenex.MainApplication
import com.veldenex.activities.following_followers.FollowingFollowersActivity
import com.veldenex.activities.login.LoginActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Discover
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.User
import com.veldenex.core.db.documents.Users
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem
import com.veldenex.core.db.documents.inlined.discover.DiscoverSection
import com.veldenex.core.db.documents.inlined.discover.DiscoverStory
import com.underline.booktracker.R
import data.request.RequestManager

/**
 * Acts as both the document listener, registered with the session's document filter while resumed,
 * and the feed listener whose callbacks mostly pass straight on to feedController.
 */
class UserProfileActivity : BaseActivity(), DocumentIndex.DocumentListener, DiscoverFeed.FeedListener{


    private lateinit var binding: UserProfileBinding

    /**
     * Read from the "user" extra in onCreate; if the extra is missing, toString turns the null
     * into the text "null".
     */
    lateinit var userId: String

    /**
     * Starts as an empty User until the first bindUser call, so follow and refreshFollowState may
     * read blank values before the model delivers data.
     */
    private var user: User = User()

    /**
     * When true, the follow toggle is hidden and the following and followers lists can be opened.
     */
    private var isCurrentUser = false

    private lateinit var feedController: DiscoverFeed

    companion object{

        @JvmStatic
        fun createIntent(context: Context, user: String): Intent{
            // The model is registered before the activity exists, so onCreate can look it up by
            // UserProfileModel.buildKey(userId). Leaving with back removes it again.
            val intent = Intent(context, UserProfileActivity::class.java)
            val mainApplication = context.applicationContext as MainApplication
            intent.putExtra("current_user", TextUtils.equals(user, mainApplication.sessionManager.userPath))
            intent.putExtra("user", user)
            mainApplication.viewModelProvider.addModel(UserProfileModel(mainApplication.sessionManager, user))
            return intent
        }

        @JvmStatic
        fun makeEnterAnimationBundle(context: Context): Bundle{
            // makeCustomAnimation takes the enter animation first and the exit animation second.
            return ActivityOptions.makeCustomAnimation(context,
                    R.anim.screen_vertical_in,
                    R.anim.screen_stay)
                    .toBundle()
        }
    }

    override fun initViews() {
        // onCreate reads binding right after super.onCreate, so initViews must have run by then,
        // or the lateinit access throws.
        binding = UserProfileBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dismiss button goes through onBackPressed, so it also removes the cached model.
        binding.dismiss.setOnClickListener { onBackPressed() }
        isCurrentUser = intent.getBooleanExtra("current_user", false)
        userId = intent.getStringExtra("user").toString()
        // Built after isCurrentUser is read, because the feed receives its negation.
        feedController = DiscoverFeed(instanceName, this, analyticsContext, this, binding.sections, !isCurrentUser, DocumentRowViewHolder.RowContentMode.BookAndUser, false, this)
        binding.userFollow.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                if(binding.userFollow.isChecked){
                    follow()
                } else {
                    unfollow()
                }
            }
        })
        binding.threeDots.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                showProfileOptions()
            }
        })
        // Kept fully transparent until bindUser fades it to 1 over 200 ms.
        binding.sectionsScroller.alpha = 0.0f
        binding.userFollowingContainer.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                openFollowList(FollowingFollowersActivity.Page.Following)
            }
        });
        binding.userFollowersContainer.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                openFollowList(FollowingFollowersActivity.Page.Followers)
            }
        });
        observeProfile()
    }

    private fun follow(){
        Analytics.getInstance().logClick(Analytics.ClickId.follow, analyticsContext)
        // If no model is registered, a fresh following list for the session user is built and used
        // only for this write.
        val following = profileController?.following ?: Users(mainApplication.sessionManager.userPath, "discover/following")
        // A write job is submitted and the toast shown only when add reports that the list
        // changed.
        if (following.add(user.documentDbId)){
            Toast.makeText(this, userSettings.followUserToastMessage, Toast.LENGTH_SHORT).show()
            RequestManager.getInstance().submit(following.getWriteJob(instanceName, this))
        }
        // The local counter rises by one whether or not add changed the list, and
        // refreshFollowState then redraws the toggle and counts.
        user.followersCount = user.followersCount + 1
        refreshFollowState()
    }

    private fun openFollowList(page: FollowingFollowersActivity.Page){
        if (!isCurrentUser){
            return
        }
        // Uses the model's user, not the field, so the zero checks read the model's counters.
        val user = profileController?.user ?: return
        when(page){
            FollowingFollowersActivity.Page.Following -> {
                // An empty list is never opened; for example, followingCount 0 on the Following
                // page returns without starting anything.
                if (user.followingCount == 0){
                    return
                }
            }
            FollowingFollowersActivity.Page.Followers -> {
                if (user.followersCount == 0){
                    return
                }
            }
        }
        startActivity(FollowingFollowersActivity.createIntent(this, page),
            FollowingFollowersActivity.makeAnimationBundle(this))
    }

    private fun observeProfile(){
        // profileController looks the model up again on every access, so this sees whatever
        // createIntent registered.
        val controller = profileController
        if (controller == null){
            // No profile model is registered for this user, so the screen is closed shortly after opening
            Handler(Looper.getMainLooper()).postDelayed({
                // The delayed task checks isAlive so that finish is skipped if the activity is
                // already gone.
                if (isAlive){
                    finish()
                }
            }, 50)
            return
        }
        controller.observeUser(this, {
            if (it != null){
                // Null updates are ignored, so the header keeps its last bound values.
                bindUser(it as User)
            }
        })
        controller.getDiscoverLiveData().observe(this, {
            if (it != null){
                feedController.setDiscover(it as Discover)
            } else {
                // A null discover value shows the empty state, and the feed is left as it was.
                binding.emptyState.visibility = View.VISIBLE
            }
        })
    }

    // Returns true when sharing must not go on right now
    private fun shareLoginCheck(): Boolean{
        // Without a config manager, sharing is blocked outright. When needsLoginToShareBook is false,
        // sharing goes ahead with no login.
        val configManager = mainApplication.configManager ?: return true
        if (!configManager.needsLoginToShareBook(mainApplication)){
            return false
        }
        // Starts the login flow and returns true, so the caller stops. onActivityResult reruns
        // shareProfile for request code 796 with RESULT_OK.
        startLogin(R.string.share_profile, R.string.login_for_share, R.string.login_or_signup_with_email_button_title, LoginActivity.LoginMode.LoginOrRegister, LoginActivity.LoginParams(2, 0, 0), analyticsContext, Analytics.RequestLoginType.share)
        return true
    }

    private fun removeCachedController(){
        (mainApplication.viewModelProvider as HashMap<Any?, Any?>).remove(UserProfileModel.buildKey(userId))
    }

    private fun showProfileOptions(){
        val options = ArrayList<BottomDialog.BottomOption>()
        options.add(BottomDialog.BottomOption(Analytics.ClickId.share_profile, R.drawable.share, R.string.share_profile))
        BottomDialog(Analytics.Name.profile_options.name, analyticsContext, this, options, object : BottomDialog.OnOptionSelectedListener{
            // Selections that arrive after the activity has died are dropped. A null option
            // matches no branch.
            override fun onOptionSelected(option: BottomDialog.BottomOption?) {
                if (!isAlive){
                    return
                }
                when(option?.labelRes){
                    R.string.share_profile -> shareProfile()
                }
            }
        }).show()
    }

    private fun bindUser(user: User){
        this.user = user
        binding.sectionsScroller.animate().alpha(1.0f).setDuration(200).start()
        ImageUtils.loadImageWithPlaceholder(instanceName, user.thumbnailUrl, false, R.drawable.user_settings_low, binding.userThumbnail)
        binding.userBiography.text = user.biography
        // An empty or null biography collapses its view with GONE, so it takes no space.
        if (TextUtils.isEmpty(user.biography)){
            binding.userBiography.visibility = View.GONE
        } else {
            binding.userBiography.visibility = View.VISIBLE
        }
        binding.userName.text = user.displayName
        binding.userIdeas.text = user.ideaSharedCount.toString()
        binding.userVip.visibility = if (user.isVip) View.VISIBLE else View.GONE
        refreshFollowState()
    }

    /**
     * A fresh lookup on each read, not a cached reference.
     */
    private val profileController: UserProfileModel?
        get() = getStore(UserProfileModel.buildKey(userId)) as UserProfileModel?

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The feed receives every result first, whatever the code. Only RESULT_OK results go on to
        // this activity's own handling.
        feedController.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK){
            return
        }
        when(requestCode){
            796 -> shareProfile()
        }
    }

    private fun shareProfile(){
        // Sharing goes on only when the login check returns false.
        if (shareLoginCheck()){
            return
        }
        ShareUtils.shareDocument(this, this, analyticsContext, user, 3, object : ShareResultListener {
            override fun onStarted() {
                // The working indicator is toggled only while the activity is alive, because the
                // share may finish after it has been destroyed.
                if (isAlive){
                    setWorkingVisible(true)
                }
            }

            override fun onFinished(success: Boolean) {
                if (isAlive){
                    setWorkingVisible(false)
                }
            }

        })
    }

    private fun unfollow(){
        // Unfollow does nothing unless the model supplies both the user and the following list.
        // Unlike follow, it has no fallback list.
        val user = profileController?.user ?: return
        val following = profileController?.following ?: return
        Analytics.getInstance().logClick(Analytics.ClickId.unfollow, analyticsContext)
        // A write job is submitted only when remove reports that the id was present. The counter
        // is still decremented afterwards.
        if (following.remove(user.documentDbId)){
            RequestManager.getInstance().submit(following.getWriteJob(instanceName, this))
        }
        user.followersCount = user.followersCount - 1
        refreshFollowState()
    }

    private fun refreshFollowState(){
        val following = profileController?.following
        // Checked means the viewed user is not in the following list. A null list gives checked
        // true and the follow label, and a list holding the id gives unchecked and the following
        // label.
        binding.userFollow.isChecked = !(following != null && following.contains(user.documentDbId))
        binding.userFollow.setText(if (binding.userFollow.isChecked) R.string.follow else R.string.following)
        // INVISIBLE rather than GONE, so the header layout keeps the toggle's space on one's own
        // profile.
        binding.userFollow.visibility = if (isCurrentUser) View.INVISIBLE else View.VISIBLE
        binding.userFollowers.text = user.followersCount.toString()
        binding.userFollowing.text = user.followingCount.toString()
    }

    override fun onBackPressed() {
        removeCachedController()
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the document filter notifies this activity only while it is in
        // the foreground.
        mainApplication.sessionManager.documentFilter.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        mainApplication.sessionManager.documentFilter.addListener(this)
    }

    override fun getWatchDogPrefix(): String {
        return "UserProfileActivity"
    }

    override fun getScreenId(): String {
        return "user_profile"
    }

    /**
     * Each of these feed callbacks forwards its arguments unchanged to the matching feedController
     * method.
     */
    override fun openQuote(quotes: BVDocuments, items: ArrayList<DiscoverItem>, quote: Quote) {
        feedController.openQuotesPage(quotes, items, quote)
    }

    override fun openHighlight(highlights: BVDocuments, items: ArrayList<DiscoverItem>, highlight: Highlight) {
        feedController.openHighlightsPage(highlights, items, highlight)
    }

    override fun openIdea(ideas: BVDocuments, items: ArrayList<DiscoverItem>, idea: Idea) {
        feedController.openIdeasPage(ideas, items, idea)
    }

    override fun openBook(item: DiscoverItem) {
        feedController.openVitalPage(item, null)
    }

    override fun openAction(actions: BVDocuments, items: ArrayList<DiscoverItem>, action: Action) {
        feedController.openActionsPage(actions, items, action)
    }

    override fun openInspiredItem(item: DiscoverItem, type: DocumentType) {
        feedController.openVitalPage(item, type)
    }

    override fun shareStory(story: DiscoverStory) {
        feedController.playStoryIdeas(story)
    }

    override fun toggleSaveAt(storyIndex: Int, ideaIndex: Int) {
        // Passes a listener that shows the working indicator from start to finish, skipping both
        // steps once the activity is no longer alive.
        feedController.openDeepLink(storyIndex, ideaIndex, object: ShareResultListener{
            override fun onStarted() {
                if (!isAlive){
                    return
                }
                setWorkingVisible(true)
            }

            override fun onFinished(success: Boolean) {
                if (!isAlive){
                    return
                }
                setWorkingVisible(false)
            }
        })
    }

    override fun openUser(user: String) {
    }

    override fun playStory(story: DiscoverStory) {
        feedController.openStoryPage(story)
    }

    override fun saveItemAt(storyPos: Int, ideaPos: Int) {
        feedController.onSaveClick(storyPos, ideaPos)
    }

    override fun openSectionPage(section: DiscoverSection) {
    }
}
