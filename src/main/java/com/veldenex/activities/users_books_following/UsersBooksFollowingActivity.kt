/*
 * Shows the signed-in user's followed books and followed people in two lists, with a tab switch
 * between them, and lets the user open an entry or toggle following. onCreate wires the tabs and
 * lists, then loadData registers a UsersBooksFollowingModel and observes the model's books and
 * users documents as one combined value. Each emission fills both adapters and redraws the current
 * tab through selectTab. onResume compares cached references with the session's current ones and
 * refreshes the adapters when they differ. Follow toggles change the session user or the
 * followed-users object and submit that object's write job to RequestManager.
 */
package com.veldenex.activities.users_books_following

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import app.ui2.BaseActivity
import app.binding.UsersBooksFollowingBinding
import app.following.UsersBooksFollowingModel
import app.lists.BookAdapter
import app.lists.BookViewHolder
import app.models.CombinedLiveData
import data.request.RequestManager
import useritems.UserAdapter
import useritems.UserViewHolder

import com.veldenex.activities.books.book_profile.BookProfileActivity
import com.veldenex.activities.user_profile.UserProfileActivity
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Book
import com.veldenex.core.db.documents.Users
import com.veldenex.views.capsule.ViewTextCapsule
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R

class UsersBooksFollowingActivity : BaseActivity(), UserViewHolder.ItemListener,
    BookViewHolder.BookItemListener {
    /**
     * Selects which list is visible; currentTab keeps the choice so a data reload redraws the same
     * tab.
     */
    enum class Tab {
        Books, People
    }

    override fun getWatchDogPrefix() = "FollowingActivity"
    override fun getScreenId(): String = "edit_following"

    private lateinit var binding: UsersBooksFollowingBinding
    /**
     * Cached only so onResume can compare references with the session's current values.
     */
    private var followedBookIds: ArrayList<String>? = null
    private var followedUsers: Users? = null

    /**
     * Both adapters are built at construction with this activity as their click listener, before
     * any data arrives.
     */
    private val bookAdapter = BookAdapter(instanceName, this)
    private val userAdapter = UserAdapter(instanceName, this)

    private var currentTab: Tab = Tab.Books

    override fun initViews() {
        binding = UsersBooksFollowingBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    /**
     * Clicks in the people list open that user's profile; the non-null assertion throws if the
     * users documents have not loaded yet.
     */
    override fun onItemClick2(position: Int) {
        val user = userAdapter.documents!![position]
        startActivity(
                UserProfileActivity.createIntent(this, user.documentId),
                UserProfileActivity.makeEnterAnimationBundle(this))
    }

    private fun clearModel() {
        mainApplication.viewModelProvider.remove("UsersBooksFollowingActivityModel")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed, so the model entry is removed by name only once the
        // screen has begun closing.
        clearModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // without a signed-in user there is nothing to show; close the screen shortly after
        if (mainApplication.sessionManager.user == null) {
            // Returning here skips all view wiring and loading, so the screen stays empty until
            // the 500 ms delay ends and it finishes.
            Handler().postDelayed({ finishDelayed() }, 500)
            return
        }

        this.binding.dismiss.setOnClickListener { onBackClicked(it) }
        this.binding.booksStats.setOnClickListener { onBooksTabClicked(it) }
        this.binding.peopleStats.setOnClickListener { onPeopleTabClicked(it) }
        this.binding.booksList.setAdapter(bookAdapter)
        this.binding.booksList.setLayoutManager(BVLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        this.binding.peopleList.setAdapter(userAdapter)
        this.binding.peopleList.setLayoutManager(BVLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        loadData()
    }

    private fun finishDelayed() = finish()

    override fun onResume() {
        super.onResume()

        mainApplication.sessionManager.user?.let { me ->
            // the lists are refreshed only when a different instance was published
            val books = me.followedBooksSafe
            // Reference comparison: edits made inside the same list instance are not detected, and
            // only a newly published list triggers a refresh.
            if (followedBookIds !== books) {
                followedBookIds = books
                bookAdapter.notifyDataSetChanged()
            }

            if (followedUsers !== mainApplication.sessionManager.usersLiveData.value) {
                followedUsers = mainApplication.sessionManager.usersLiveData.value as Users?
                userAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Seeds the cached references first so the first onResume comparison finds them equal and does
     * not refresh a second time.
     */
    private fun loadData() {
        val user = mainApplication.sessionManager.user
        if (user == null) {
            return
        } else {
            followedBookIds = user.followedBooksSafe
            followedUsers = mainApplication.sessionManager.usersLiveData.value as Users?
        }

        val model = UsersBooksFollowingModel()
        mainApplication.viewModelProvider.addModel(model)
        val books = model.getDocumentsLiveData(UsersBooksFollowingModel.DocumentType.Books)
        val users = model.getDocumentsLiveData(UsersBooksFollowingModel.DocumentType.Users)

        // Observed with this activity as lifecycle owner; the callback receives the values in the
        // arrayOf order, books first, then users.
        CombinedLiveData(instanceName, arrayOf(books, users))
            .observe(this, Observer { liveData ->
                this@UsersBooksFollowingActivity.onLoadedDocuments(liveData)
            })
    }

    private fun onLoadedDocuments(liveDatas: Array<out LiveData<*>>) {
        // Index 0 is books and index 1 is users, matching loadData; either value being null throws
        // here.
        showDocuments(liveDatas[0].value!! as BVDocuments, liveDatas[1].value!! as BVDocuments)
    }

    private fun showDocuments(books: BVDocuments, users: BVDocuments) {
        binding.content.setVisibility(View.VISIBLE)
        bookAdapter.books = books
        userAdapter.documents = users
        // Re-applying the current tab keeps the visible list and the empty state consistent with
        // the new data.
        selectTab(currentTab)
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    private fun onBooksTabClicked(v: View?) {
        // Tapping the tab that is already checked does nothing.
        if ((v as ViewTextCapsule).isChecked)
            return

        selectTab(Tab.Books)
    }

    private fun onPeopleTabClicked(v: View?) {
        if ((v as ViewTextCapsule).isChecked)
            return

        selectTab(Tab.People)
    }

    /**
     * Example: on Books with books null or empty, booksList becomes INVISIBLE, emptyState VISIBLE
     * with the empty_follow_books text, and peopleList is always hidden.
     */
    private fun selectTab(tab: Tab) {
        currentTab = tab
        when (tab) {
            Tab.Books -> {
                binding.booksStats.setChecked(true)
                binding.peopleStats.setChecked(false)

                // Adapter data that is still null counts as empty.
                val empty = bookAdapter.books?.isEmpty() ?: true
                binding.booksList.setVisibility(if (empty) View.INVISIBLE else View.VISIBLE)
                binding.emptyState.setVisibility(if (empty) View.VISIBLE else View.GONE)
                binding.emptyStateText.setText(R.string.empty_follow_books)
                binding.peopleList.setVisibility(View.INVISIBLE)
            }

            Tab.People -> {
                binding.booksStats.setChecked(false)
                binding.peopleStats.setChecked(true)

                val empty = userAdapter.documents?.isEmpty() ?: true
                binding.peopleList.setVisibility(if (empty) View.INVISIBLE else View.VISIBLE)
                binding.emptyState.setVisibility(if (empty) View.VISIBLE else View.GONE)
                binding.emptyStateText.setText(R.string.empty_follow_users)
                binding.booksList.setVisibility(View.INVISIBLE)
            }
        }
    }

    override fun onItemClick(position: Int) {
        val book = bookAdapter.books!![position] as Book
        startActivity(
                BookProfileActivity.makeIntent(this, book.makeItem()),
                BookProfileActivity.makeBundle(this)
        )
    }

    /**
     * Adds or removes the book id on the session user; the toast shows only on follow, and the
     * write job is submitted in both cases.
     */
    override fun onFollowChanged(position: Int, isFollowing: Boolean) {
        val user = mainApplication.sessionManager.user
        val book = bookAdapter.books!![position] as Book
        if (isFollowing) {
            user.addFollowedBook(book.documentId)
            Toast.makeText(this, userSettings.followBookToastMessage, Toast.LENGTH_SHORT).show()
        } else {
            user.removeFollowedBook(book.documentId)
        }

        RequestManager.getInstance().submit(user.getWriteJob(instanceName, this))
    }

    override fun onCheckedChange(position: Int, isFollowing: Boolean) {
        val user = userAdapter.documents!![position]
        val followed = mainApplication.sessionManager.usersLiveData.value as Users?
        if (followed == null) return
        if (isFollowing) {
            followed.add(user.getDocumentDbId())
            Toast.makeText(this, userSettings.followUserToastMessage, Toast.LENGTH_SHORT).show()
        } else {
            followed.remove(user.getDocumentDbId())
        }

        RequestManager.getInstance().submit(followed.getWriteJob(instanceName, this))
    }

    companion object
}
