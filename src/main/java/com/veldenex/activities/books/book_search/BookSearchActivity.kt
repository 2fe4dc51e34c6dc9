/*
 * Drives a book search screen: typed text starts a search after a one-second pause, while the
 * keyboard action searches at once. Results fill a list, or an empty-input or not-found state is
 * shown instead. Picking a book sends its title, authors and thumbnail to a Firebase callable
 * function, and the returned map opens the book profile screen. The searchGeneration counter is
 * shared by delayed runnables and request listeners, so stale searches and responses are dropped.
 * onCreate relies on binding having been assigned by initViews.
 */
package com.veldenex.activities.books.book_search

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView

import com.veldenex.activities.books.book_profile.BookProfileActivity
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.underline.booktracker.R

import app.binding.SelectVitalActivityBinding
import app.ui2.BaseActivity
import app.util.BookSearch
import app.util.KeyboardUtils
import app.util.ViewAnimations
import data.request.RequestListener
import data.request.RequestManager

import adapters.BookAdapterListener.OnBookClickListener
import adapters.BookListAdapter

class BookSearchActivity : BaseActivity(), OnBookClickListener {

    companion object {
        /**
         * Sends the three values as one map to the callable "getOrCreateBookOnCall"; a null title
         * or author list goes into the map as null. The caller handles success and failure through
         * the returned Task.
         */
        fun getOrCreateBook(bookTitle: String?, bookAuthors: List<String>?, bookThumbnailUrl: String): Task<HttpsCallableResult> {
            val functions = FirebaseFunctions.getInstance()
            val data = hashMapOf(
                "bookTitle" to bookTitle,
                "bookAuthors" to bookAuthors,
                "bookThumbnailUrl" to bookThumbnailUrl
            )
            return functions.getHttpsCallable("getOrCreateBookOnCall").call(data)
        }

        /**
         * Builds a DiscoverItem from the callable's reply. A missing "path", "thumbnailUrl" or
         * "title" becomes the string "null" through toString on null. A value of the wrong type
         * makes its cast throw, which onBookSelected catches and shows as a toast.
         */
        fun openBookProfile(context: Context, map: HashMap<String, Any>) {
            val item = DiscoverItem()
            item.book = map["path"].toString()
            item.bookAuthors = map["authors"] as ArrayList<String>?
            if (map.containsKey("hasFeed")) {
                item.hasFeed = map["hasFeed"] as Boolean
            }
            item.bookThumbnailUrl = map["thumbnailUrl"].toString()
            item.bookTitle = map["title"].toString()
            item.book_keys = map["book_keys"] as ArrayList<String>?
            if (map.containsKey("followers")) {
                item.followers = map["followers"] as Int
            }
            // Without a "book_keys" list, the single "book_key" value becomes a one-element list,
            // e.g. "abc" gives ["abc"].
            if (item.book_keys == null) {
                item.book_keys = arrayListOf(map["book_key"].toString())
            }
            context.startActivity(BookProfileActivity.makeIntent(context, item), BookProfileActivity.makeBundle(context))
        }
    }

    private lateinit var binding: SelectVitalActivityBinding
    private val adapter = BookListAdapter(watchDogName, this)
    /**
     * Query that was last scheduled, run or cleared; repeated text-change events with the same
     * text stop here.
     */
    private var lastSearchedQuery: String? = null
    /**
     * Updated only by immediate (keyboard action) searches, so pressing the action twice on the
     * same text searches once.
     */
    private var currentQuery: String? = null
    /**
     * Incremented for each accepted search; work carrying an older number does nothing.
     */
    private var searchGeneration = 0

    override fun getWatchDogPrefix(): String = "BookSearchActivity"

    override fun getScreenId(): String = "discover/search"

    override fun initViews() {
        val binding = SelectVitalActivityBinding.inflate(LayoutInflater.from(this))
        this.binding = binding
        contentView = binding.root
    }

    override fun finish() {
        // The transition is set after finishing: the screen below stays put while this one slides
        // out vertically.
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding.books.adapter = adapter
        binding.books.layoutManager = BVLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.leftArrow.setOnClickListener { finish() }
        binding.searchTitle.setText(R.string.search_book)
        // Text changes call search without immediacy, so they are delayed. The editor action
        // searches immediately and hides the keyboard; returning false leaves the default action
        // handling in place. Both swallow any exception.
        binding.search.setTextListeners(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    try {
                        search(s.toString(), false)
                    } catch (_: Throwable) {
                    }
                }
            },
            TextView.OnEditorActionListener { view, _, _ ->
                try {
                    search(view.text.toString(), true)
                    KeyboardUtils.hideKeyboard(binding.search.search)
                } catch (_: Throwable) {
                }
                false
            }
        )
        binding.search.search.requestFocus()
        // Tapping either empty-state view brings the keyboard back to the search field.
        binding.noInput.setOnClickListener { KeyboardUtils.showKeyboard(binding.search.search) }
        binding.booksNotFound.setOnClickListener { KeyboardUtils.showKeyboard(binding.search.search) }
        binding.noInputText.setText(R.string.search_book_title_or_author)
    }

    override fun onBookSelected(book: BookSearch.Book2?, position: Int) {
        // isWorkingVisible also acts as a lock: while one request is pending, further taps are
        // ignored.
        if (!isAlive) return
        if (isWorkingVisible) return
        if (book == null) return
        isWorkingVisible = true

        BookSearchActivity.getOrCreateBook(
            book.title,
            book.authors,
            book.thumbnail
        ).addOnCompleteListener { task ->
            if (!isAlive) return@addOnCompleteListener
            isWorkingVisible = false
            if (task.isSuccessful) {
                try {
                    // A null result or null data shows the generic server error.
                    val result = task.result ?: return@addOnCompleteListener showToast(getString(R.string.server_error))
                    @Suppress("UNCHECKED_CAST")
                    val bookData = result.data as HashMap<String, Any>? ?: return@addOnCompleteListener showToast(
                        getString(R.string.server_error)
                    )
                    openBookProfile(this, bookData)
                } catch (ex: Exception) {
                    // Exceptions with no message show nothing.
                    ex.message?.let { showToast(it) }
                }
            } else {
                task.exception?.message?.let { showToast(it) }
            }
        }
    }

    /**
     * Results come in a single page, so there is nothing more to load.
     */
    override fun onLoadMore() = Unit

    private fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    /**
     * Example: typing "du" with lastSearchedQuery null raises the generation to 3 and posts a
     * runnable. Typing "dun" within a second raises it to 4, so the first runnable sees 3 != 4 and
     * quits. Pressing the action key on "dun" sets currentQuery, skips the lastSearchedQuery
     * check, raises the generation to 5 and searches now. The pending runnable for 4 is then
     * ignored.
     */
    private fun search(query: String?, immediate: Boolean) {
        if (immediate) {
            if (TextUtils.equals(currentQuery, query)) return
            currentQuery = query
        }
        if (TextUtils.equals(lastSearchedQuery, query) && !immediate) return
        val searchId = ++searchGeneration
        lastSearchedQuery = query
        // An empty query clears the list and shows the no-input state right away. The generation
        // bump already voids any pending search or response.
        if (TextUtils.isEmpty(query)) {
            binding.search.setWorking(false)
            binding.noInput.visibility = View.VISIBLE
            binding.booksNotFound.visibility = View.GONE
            adapter.setBooks(arrayListOf(), false)
            binding.books.scrollToPosition(0)
            return
        }
        val searchRunnable = Runnable {
            // Checked again when the runnable actually runs, since a newer query may have arrived
            // during the delay.
            if (searchId != searchGeneration) return@Runnable
            binding.search.setWorking(true)
            RequestManager.getInstance().submit(
                BookSearch.searchBooks(
                    watchDogName,
                    this,
                    query
                ).addListener(object : RequestListener<List<BookSearch.Book2>>() {
                    override fun onError(tag: List<BookSearch.Book2>?, error: Throwable?) {
                        try {
                            // A failure belonging to an older search is ignored. Otherwise the
                            // not-found state is shown with the listener's tag list handed to the
                            // adapter.
                            if (searchId != searchGeneration) return
                            binding.search.setWorking(false)
                            binding.booksNotFound.visibility = View.VISIBLE
                            binding.noInput.visibility = View.GONE
                            adapter.setBooks(tag, false)
                            binding.books.scrollToPosition(0)
                            ViewAnimations.cascadeChildren(binding.booksNotFound, TextView::class.java, null)
                        } catch (_: Throwable) {
                        }
                    }

                    override fun onSuccess(data: List<BookSearch.Book2>?) {
                        try {
                            // A null list returns before any UI change.
                            if (data == null) return
                            if (searchId != searchGeneration) return
                            binding.search.setWorking(false)
                            // A non-empty list is shown from the top. An empty one shows the
                            // not-found state with its text animation and empties the list.
                            if (data.isNotEmpty()) {
                                binding.booksNotFound.visibility = View.GONE
                                binding.noInput.visibility = View.GONE
                                adapter.setBooks(data, false)
                                binding.books.scrollToPosition(0)
                            } else {
                                binding.booksNotFound.visibility = View.VISIBLE
                                binding.noInput.visibility = View.GONE
                                ViewAnimations.cascadeChildren(binding.booksNotFound, TextView::class.java, null)
                                adapter.setBooks(data, false)
                                binding.books.scrollToPosition(0)
                            }
                        } catch (_: Throwable) {
                        }
                    }
                })
            )
        }
        if (immediate) {
            // Runs on the calling thread, which is the editor action callback.
            searchRunnable.run()
        } else {
            // A new Handler is made each time and nothing cancels earlier posts; the generation
            // check is what neutralizes them.
            Handler(Looper.getMainLooper()).postDelayed(searchRunnable, 1000)
        }
    }
}
