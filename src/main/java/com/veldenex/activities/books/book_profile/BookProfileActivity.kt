/*
 * Shows one book's profile page in one of two layouts, with a discover feed or without, from a
 * DiscoverModel that makeIntent registers in the application's view model provider before launch.
 * onCreate reads the book id, builds the DiscoverFeed controller and calls observeBook, whose
 * DiscoverItemObserver binds the page once and picks the layout from hasFeed. Follow, unfollow and
 * add-to-my-books change the session user or its vitals, submit write jobs through RequestManager
 * and rewrite the buttons of whichever layout is shown. Feed listener callbacks mostly forward to
 * the controller, and pressing back drops the model from the provider.
 */
package com.veldenex.activities.books.book_profile

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import spans.BoldSpan
import com.veldenex.MainApplication
import com.veldenex.activities.login.LoginActivity
import com.veldenex.activities.main.DeepLinkRouter
import com.veldenex.activities.main.MainActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Book
import com.veldenex.core.db.documents.Discover
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem
import com.veldenex.core.db.documents.inlined.discover.DiscoverSection
import com.veldenex.core.db.documents.inlined.discover.DiscoverStory
import com.underline.booktracker.R
import app.binding.ActivityBookProfileBinding
import app.dialogs.BottomDialog
import app.discover.DiscoverFeed
import app.documents.list.DocumentRowViewHolder
import app.session.DocumentIndex
import app.ui2.BaseActivity
import app.util.ImageUtils
import app.util.ShareUtils
import app.util.ViewUtils
import app.vital.model.VitalViewModel
import data.request.RequestManager
import toast.Toaster
import viewmodels.DiscoverModel
import kotlin.math.max

class BookProfileActivity: BaseActivity(), DocumentIndex.DocumentListener, DiscoverFeed.FeedListener
{
    companion object
    {

        // Options for starting this screen: it slides in vertically while the calling screen stays
        // put; finish plays the reverse pair.
        @JvmStatic
        fun makeBundle(context: Context): Bundle
        {
            return ActivityOptions.makeCustomAnimation(context,
                R.anim.screen_vertical_in, R.anim.screen_stay
            ).toBundle()
        }

        // Registers a DiscoverModel for the item before the activity exists, so observeBook can
        // find it later through DiscoverModel.makeId; the "BOOK" extra becomes bookId.
        @JvmStatic
        fun makeIntent(context: Context, item: DiscoverItem): Intent
        {
            val intent = Intent(context, BookProfileActivity::class.java)
            (context.applicationContext as MainApplication).viewModelProvider.addModel(DiscoverModel(item))
            intent.putExtra("BOOK", item.book)

            return intent
        }
    }

    // Null until the model first delivers an item, so every handler checks it before using the
    // button bindings.
    private var discoverItem: DiscoverItem? = null
    private var sections_shown: Boolean = false
    // Read from the "BOOK" extra; if the extra is absent, toString on the null value gives the
    // text "null".
    private lateinit var bookId: String
    // Built in onCreate before observeBook, so the document observer and all forwarded callbacks
    // can use it.
    private lateinit var feedController: DiscoverFeed

    // Assigned in initViews, which also makes its root the content view.
    private lateinit var binding: ActivityBookProfileBinding

    // One-shot observer of the model's item: it records the item in the activity and chooses the
    // feed or no-feed layout.
    private class DiscoverItemObserver(private val model: DiscoverModel, private val activity: BookProfileActivity):
        Observer<DiscoverItem> {

        override fun onChanged(discoverItem: DiscoverItem?) {
            // The observer removes itself on the first delivery, so the page is bound only once.
            // Later feed changes arrive only through document.
            model.discoverItem.removeObserver(this)

            // A null delivery has already detached the observer, so the page stays unbound.
            if (discoverItem == null) { return }

            activity.discoverItem = discoverItem

            if (discoverItem.hasFeed)
            {
                activity.bindBookWithFeed()

                //Make sure we still listen for updates regarding the feed
                model.document.observe(activity, Observer { document ->

                    val discover = document as Discover?

                    if (discover == null) { return@Observer }

                    // Every later Discover document is handed to the controller, which refreshes
                    // the sections without rebinding the header.
                    activity.feedController.setDiscover(discover)
                })
            }
            else
            {
                activity.bindBookWithoutFeed()
            }
        }
    }

    // Saves the book as a new vital for the current user. If login is needed it starts login and
    // stops; onActivityResult calls this again for request code 796 when the result is RESULT_OK.
    private fun addToMyBooks()
    {
        if (!isAlive()) { return }

        if (userSettings.needsLoginToSaveDocument(mainApplication))
        {
            startLogin(R.string.add_book, R.string.login_for_add_book, R.string.login_or_signup_with_email_button_title,
                LoginActivity.LoginMode.LoginOrRegister, LoginActivity.LoginParams(0, 0, 0), analyticsContext, Analytics.RequestLoginType.save)
            return
        }

        if (discoverItem == null) { return }

        val sessionManager = mainApplication.sessionManager
        // The vital is built from the item, given the user's path and a new id, added to the
        // session locally, and only then submitted as a write job.
        val vital = discoverItem!!.makeVital()
        vital.user = sessionManager.userPath
        vital.documentId = DB.makeVitalId()
        sessionManager.addVital(vital)
        RequestManager.getInstance().submit(vital.getWriteJob(instanceName, this))

        // Checked means the action is still available (see updateButtons), so unchecking marks the
        // book as added.
        if (discoverItem!!.hasFeed)
        {
            binding.withFeedAddToMyBooks.isChecked = false
            binding.withFeedAddToMyBooks.setText(R.string.added_to_my_books)
        }
        else
        {
            binding.noFeedAddToMyBooks.isChecked = false
            binding.noFeedAddToMyBooks.setText(R.string.added_to_my_books)
        }

        //Set toast to be above the button.
        val y = getContentView().bottom - ViewUtils.dpToPx(this, 100f)

        // The toast's action opens the main screen at the new vital's deep link path, clearing
        // activities above it.
        Toaster.show(this, y, getContentView() as ViewGroup, R.string.saved_to_my_books, object: Toaster.ToastAction {

            override fun onAction()
            {
                if (!isAlive()) { return }

                val route = DeepLinkRouter.vitalPath(vital.documentId)
                startActivity(MainActivity.createIntent(this@BookProfileActivity, route, Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
        })

        hideProgress()
    }

    // Logs the click, shows the settings' toast text, records the follow, then switches the
    // visible layout's button to "following". The followers text counts the user in: with 0
    // followers before, recordFollow raises it to 1 and the text reads as "you" follow this book.
    private fun followBook()
    {
        if (!isAlive()) { return }

        if (discoverItem == null) { return }

        Analytics.getInstance().logClick(Analytics.ClickId.follow, analyticsContext)

        Toast.makeText(this, userSettings.followBookToastMessage, Toast.LENGTH_SHORT).show()

        recordFollow()

        if (discoverItem!!.hasFeed)
        {
            binding.withFeedFollow.isChecked = false
            binding.withFeedFollow.setText(R.string.following)
            binding.withFeedFollowers.text = buildFollowersText(discoverItem!!.followers, true)
        }
        else
        {
            binding.noFeedFollow.isChecked = false
            binding.noFeedFollow.setText(R.string.following)
            binding.noFeedFollowers.text = buildFollowersText(discoverItem!!.followers, true)
        }
    }

    private fun onSnackbarHidden()
    {

    }

    // Changes state only when addFollowedBook returns true, so a book already followed is neither
    // written again nor counted twice. Unlike unfollowBook, the new count is not pushed back into
    // the view model.
    private fun recordFollow()
    {
        if (!isAlive()) { return }

        val user = mainApplication.sessionManager.user ?: return

        if (discoverItem == null) { return }

        if (user.addFollowedBook(discoverItem!!.book))
        {
            RequestManager.getInstance().submit(user.getWriteJob(instanceName, this))
            discoverItem!!.followers++
        }
    }

    // Loads a string resource and bolds it through makeClickableSpan.
    private fun getSpannableResource(resId: Int): Spannable
    {
        val text = getString(resId)
        return makeClickableSpan(text)
    }

    // Applies only a BoldSpan over the whole text; no click handling is attached.
    private fun makeClickableSpan(text: String): Spannable
    {
        val spannable: Spannable = SpannableString(text)
        spannable.setSpan(BoldSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    // Counts include the current user when isFollowing is true. Following with 5 followers gives
    // you_and_d_others formatted with 4; not following with 0 gives no_followers alone; not
    // following with 3 gives d_others with 3. Only the leading phrase is bold.
    private fun buildFollowersText(followers: Int, isFollowing: Boolean): Spannable
    {
        val text = SpannableStringBuilder()

        if (isFollowing)
        {
            if (followers == 1)
            {
                text.append(getSpannableResource(R.string.you)).append(" ").append(getString(R.string.follow_this_book))
            }
            else if (followers == 2)
            {
                text.append(getSpannableResource(R.string.you_and_one_other)).append(" ").append(getString(R.string.follow_this_book))
            }
            else
            {
                val number = getString(R.string.you_and_d_others, followers - 1)
                text.append(makeClickableSpan(number)).append(" ").append(getString(R.string.follow_this_book))
            }
        }
        else
        {
            if (followers == 0)
            {
                text.append(getSpannableResource(R.string.no_followers))
            }
            else if (followers == 1)
            {
                text.append(getSpannableResource(R.string.one_other)).append(" ").append(getString(R.string.follow_this_book))
            }
            else
            {
                val number = getString(R.string.d_others, followers)
                text.append(makeClickableSpan(number)).append(" ").append(getString(R.string.follow_this_book))
            }
        }

        return text
    }

    // Null once removeBookFromCache has dropped the model or if none was registered for this id.
    private fun getBookViewModel(): DiscoverModel?
    {
        return mainApplication.getViewModel(DiscoverModel.makeId(bookId)) as DiscoverModel?
    }

    // Sets the title from whatever item the model already holds, then waits for the observer to
    // bind the rest.
    private fun observeBook()
    {
        val model = getBookViewModel() ?: return

        binding.bookTitle.text = model.discoverItem.value?.bookTitle
        model.discoverItem.observe(this, DiscoverItemObserver(model, this))
    }

    // Called from onBackPressed; other ways of leaving keep the model in the provider.
    private fun removeBookFromCache()
    {
        mainApplication.viewModelProvider.remove(DiscoverModel.makeId(bookId))
    }

    // Offers a single share option; the callback ignores a null choice or one that arrives after
    // the activity is gone.
    private fun showShareOptions()
    {
        //Show bottom dialog with the share option
        val options: MutableList<BottomDialog.BottomOption> = ArrayList()
        options.add(BottomDialog.BottomOption(Analytics.ClickId.share_book_profile,
            R.drawable.share, R.string.share_profile))

        BottomDialog(Analytics.Name.profile_options.name, analyticsContext,this,
            options, { option: BottomDialog.BottomOption? ->

            if (!isAlive() || option == null) { return@BottomDialog }

            if (option.labelRes == R.string.share_profile)
            {
                shareBook()
            }

        }).show()
    }

    // The item's vital value, or null when no model or item is present.
    override fun getAnalyticsTag(): String?
    {
        return getBookViewModel()?.discoverItem?.value?.vital
    }

    // Inflates the layout through view binding and makes its root the screen's content.
    override fun initViews()
    {
        binding = ActivityBookProfileBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    // The feed controller must exist before observeBook, because the observer's document callback
    // calls it.
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        bookId = intent.getStringExtra("BOOK").toString()

        binding.dismiss.setOnClickListener {
            onBackPressed()
        }

        feedController = DiscoverFeed(
            instanceName, this, analyticsContext, this,
            binding.withFeedSections, true,
            DocumentRowViewHolder.RowContentMode.User, wrapBands = false,
            listener = this)

        binding.threeDots.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                showShareOptions()
            }
        })

        observeBook()
    }

    // The feed listener callbacks below hand the request to the feed controller.
    override fun openInspiredItem(item: DiscoverItem, type: VitalViewModel.DocumentType)
    {
        feedController.openVitalPage(item, type)
    }

    override fun playStory(story: DiscoverStory)
    {
        feedController.openStoryPage(story)
    }

    override fun saveItemAt(sectionIndex: Int, index: Int)
    {
        feedController.onSaveClick(sectionIndex, index)
    }

    // Shows the working indicator while the controller runs, and clears it once the controller
    // reports that it has finished.
    override fun toggleSaveAt(sectionIndex: Int, index: Int)
    {
        feedController.openDeepLink(sectionIndex, index, object: ShareUtils.ShareResultListener {

            override fun onFinished(result: Boolean) {
                if (!isAlive()) { return }
                setWorkingVisible(false)
            }

            override fun onStarted() {
                if (!isAlive()) { return }
                setWorkingVisible(true)
            }
        })
    }

    override fun openSectionPage(section: DiscoverSection)
    {

    }

    // The feed controller sees every result first, including cancelled ones; only RESULT_OK
    // results reach the request code switch.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        feedController.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) { return }

        when (requestCode)
        {
            796 ->
            {
                addToMyBooks()
            }
        }
    }

    override fun shareStory(story: DiscoverStory)
    {
        feedController.playStoryIdeas(story)
    }

    // Fixed screen id for this page.
    override fun getScreenId(): String
    {
        return "book_profile"
    }

    // Fixed watchdog prefix for this page.
    override fun getWatchDogPrefix(): String
    {
        return "BookProfileActivity"
    }

    override fun openUser(user: String)
    {
        feedController.openUserProfile(user)
    }

    override fun openBook(item: DiscoverItem)
    {

    }

    override fun openQuote(quotes: BVDocuments, items: ArrayList<DiscoverItem>,
        quote: Quote)
    {
        feedController.openQuotesPage(quotes, items, quote)
    }

    override fun openAction(actions: BVDocuments, items: ArrayList<DiscoverItem>,
        action: Action)
    {
        feedController.openActionsPage(actions, items, action)
    }

    override fun openIdea(ideas: BVDocuments, items: ArrayList<DiscoverItem>,
        idea: Idea)
    {
        feedController.openIdeasPage(ideas, items, idea)
    }

    override fun openHighlight(highlights: BVDocuments, items: ArrayList<DiscoverItem>,
        highlight: Highlight)
    {
        feedController.openHighlightsPage(highlights, items, highlight)
    }

    // Strips the "book/" prefix from the book path, so "book/abc" becomes "abc"; null when no item
    // is loaded.
    override fun getAnalyticsExtra(): String? {

        return getBookViewModel()?.discoverItem?.value?.book?.replace("book/", "")
    }

    // Rebuilds button state from the stored data: follow from the user's followed books, add from
    // whether the session holds a vital with the item's book_keys. With no logged-in user the
    // buttons are left untouched.
    private fun updateButtons()
    {
        if (!isAlive()) { return }

        if (discoverItem == null) { return }

        val sessionManager = mainApplication.sessionManager
        val user = sessionManager.user ?: return

        val following = user.isFollowingBook(discoverItem!!.book)

        if (discoverItem!!.hasFeed)
        {
            binding.withFeedFollow.isChecked = !following
            // Unchecked shows "following" and checked shows "follow"; the click handlers read
            // isChecked to choose the follow or the unfollow path.
            binding.withFeedFollow.setText(if (!binding.withFeedFollow.isChecked) { R.string.following } else { R.string.follow })
            binding.withFeedFollowers.text = buildFollowersText(discoverItem!!.followers, following)

            binding.withFeedAddToMyBooks.isChecked = sessionManager.findVitalByKeys(discoverItem!!.book_keys) == null
            binding.withFeedAddToMyBooks.setText(if (!binding.withFeedAddToMyBooks.isChecked) {
                R.string.added_to_my_books } else { R.string.add_to_my_books })
        }
        else
        {
            // The no-feed buy button is kept invisible.
            binding.noFeedBuy.visibility = View.INVISIBLE
            binding.noFeedFollow.isChecked = !following
            binding.noFeedFollow.setText(if (!binding.noFeedFollow.isChecked) { R.string.following } else { R.string.follow })
            binding.noFeedFollowers.text = buildFollowersText(discoverItem!!.followers, following)

            binding.noFeedAddToMyBooks.isChecked = sessionManager.findVitalByKeys(discoverItem!!.book_keys) == null
            binding.noFeedAddToMyBooks.setText(if (!binding.noFeedAddToMyBooks.isChecked) {
                R.string.added_to_my_books } else { R.string.add_to_my_books })
        }
    }

    // Plays the reverse of the makeBundle animation: this screen slides out while the one below
    // stays.
    override fun finish()
    {
        super.finish()
        overridePendingTransition(R.anim.screen_stay,
            R.anim.screen_vertical_out)
    }

    // Drops the cached model before the normal back handling finishes the activity.
    override fun onBackPressed()
    {
        removeBookFromCache()
        super.onBackPressed()
    }

    // Fills the no-feed header with the thumbnail, title and authors, wires its buttons, and then
    // sets their state through updateButtons.
    private fun bindBookWithoutFeed()
    {
        sections_shown = true

        if (discoverItem == null) { return }

        binding.noFeed.visibility = View.VISIBLE
        ImageUtils.loadImageWithPlaceholder(instanceName, discoverItem!!.bookThumbnailUrl, false,
            R.drawable.placeholder_book, binding.noFeedThumbnail)

        binding.noFeedBookTitle.text = discoverItem!!.bookTitle
        binding.noFeedAuthors.text = discoverItem!!.bookAuthorsCSV

        // The click toggles isChecked before this runs, so the value read here is the state after
        // the click.
        binding.noFeedFollow.setOnClickListener {

            if (binding.noFeedFollow.isChecked) {
                followBook()
            }
            else {
                unfollowBook()
            }
        }

        // Adding also follows through followBook, which logs a follow click and shows the follow
        // toast; an unchecked button means the book is already added, so nothing happens.
        binding.noFeedAddToMyBooks.setOnClickListener {

            Analytics.getInstance().logClick(Analytics.ClickId.add_book, analyticsContext)

            if (!binding.noFeedAddToMyBooks.isChecked) { return@setOnClickListener }

            followBook()
            addToMyBooks()
        }

        binding.noFeedBuy.setOnClickListener(object: ViewUtils.DebouncedClickListener() {

            override fun onDebouncedClick(v: View) {
                onSnackbarHidden()
            }
        })

        updateButtons()
    }

    // Same as the no-feed binding, but also logs discover conversion events, and add uses
    // recordFollow, which follows without a toast or extra click log.
    private fun bindBookWithFeed()
    {
        sections_shown = true

        if (discoverItem == null) { return }

        binding.withFeed.visibility = View.VISIBLE
        ImageUtils.loadImageWithPlaceholder(instanceName, discoverItem!!.bookThumbnailUrl, false,
            R.drawable.placeholder_book, binding.withFeedThumbnail)

        binding.withFeedBookTitle.text = discoverItem!!.bookTitle
        binding.withFeedAuthors.text = discoverItem!!.bookAuthorsCSV

        binding.withFeedFollow.setOnClickListener {

            if (binding.withFeedFollow.isChecked)
            {
                Analytics.getInstance().logDiscoverBookConversion(
                    Analytics.ConversionEvent.follow_book, analyticsExtra
                )

                followBook()
            }
            else
            {
                unfollowBook()
            }
        }

        binding.withFeedAddToMyBooks.setOnClickListener {

            Analytics.getInstance().logDiscoverBookConversion(
                Analytics.ConversionEvent.add_discover_book, analyticsExtra)

            Analytics.getInstance().logClick(Analytics.ClickId.add_book, analyticsContext)

            if (!binding.withFeedAddToMyBooks.isChecked) { return@setOnClickListener }

            recordFollow()
            addToMyBooks()
        }

        updateButtons()
    }

    // Builds a minimal Book with the item's title and authors and bookId as its document id, and
    // shows the working indicator while ShareUtils runs the share.
    private fun shareBook()
    {
        if (discoverItem == null) { return }

        val book = Book()
        book.title = discoverItem!!.bookTitle
        book.authors = discoverItem!!.bookAuthors
        book.documentId = bookId
        ShareUtils.shareDocument(this, this, analyticsContext, book, 3,
            object: ShareUtils.ShareResultListener {

            override fun onFinished(result: Boolean) {
                if (!isAlive()) { return }
                setWorkingVisible(false)
            }

            override fun onStarted() {
                if (!isAlive()) { return }
                setWorkingVisible(true)
            }
        })
    }

    // Writes and decrements only when removeFollowedBook returns true; the count never drops below
    // zero, so 1 becomes 0 and 0 stays 0. The item is pushed back into the model, but the one-shot
    // observer has already detached, so the page is not rebound.
    private fun unfollowBook()
    {
        if (!isAlive()) { return }

        val user = mainApplication.sessionManager.user ?: return

        if (discoverItem == null) { return }

        Analytics.getInstance().logClick(Analytics.ClickId.unfollow, analyticsContext)

        if (user.removeFollowedBook(discoverItem!!.book))
        {
            RequestManager.getInstance().submit(user.getWriteJob(instanceName, this))
            discoverItem!!.followers = max(0, discoverItem!!.followers - 1)
            getBookViewModel()?.discoverItem?.value = discoverItem
        }

        // The button is reset to "follow" even when nothing was removed.
        if (discoverItem!!.hasFeed)
        {
            binding.withFeedFollow.isChecked = true
            binding.withFeedFollow.setText(R.string.follow)
            binding.withFeedFollowers.text = buildFollowersText(discoverItem!!.followers, false)
        }
        else
        {
            binding.noFeedFollow.isChecked = true
            binding.noFeedFollow.setText(R.string.follow)
            binding.noFeedFollowers.text = buildFollowersText(discoverItem!!.followers, false)
        }
    }
}
