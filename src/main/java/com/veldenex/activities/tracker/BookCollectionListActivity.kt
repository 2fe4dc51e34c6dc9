/*
 * Shows the signed-in user's book collections in a vertical list, and either opens a tapped
 * collection or hands it back to the caller as an activity result, depending on the launch intent.
 * onCreate reads that mode, wires the adapter and buttons, loads the list from the session user
 * and registers for document changes. The list is reloaded on every resume and on every documents
 * callback, and the listener is removed in onDestroy. The create dialog adds a new custom
 * collection to the local list, the adapter and the user, then submits a write job. Callers build
 * the launch intent and transition bundle through the companion object.
 */
package com.veldenex.activities.tracker

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.CustomBookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.StatusBookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R
import app.binding.BookCollectionListBinding
import app.dialogs.CenteredDialog
import app.dialogs.ItemPickerDialog
import app.util.ViewUtils
import app.ui2.BaseActivity
import data.request.RequestManager
import app.lists.BookCollectionAdapter
import app.lists.BookCollectionViewHolder

class BookCollectionListActivity : BaseActivity(), BookCollectionViewHolder.CollectionClickListener, BVDocuments.Query.Listener {
    /**
     * Stays null until loadCollections runs, so the create dialog's non-null assertions rely on
     * onCreate having loaded it first.
     */
    private var bookCollections: MutableList<BookCollection>? = null

    private val adapter = BookCollectionAdapter(watchDogPrefix, this)
    lateinit var binding: BookCollectionListBinding

    /**
     * Read from the RET_COLLECTION extra in onCreate and decides which branch onCollectionClick
     * takes.
     */
    private var returnsResult = false

    private fun loadCollections() {
        val user = mainApplication.sessionManager.user
        // Reassigning the list and calling notifyDataSetChanged redraws every row, so each reload
        // shows the user's current collections.
        val collections = user.getBookCollectionList(this, false)
        bookCollections = collections
        adapter.setCollections(collections)
        adapter.notifyDataSetChanged()
    }

    private fun returnSelectedCollection(bookCollection: BookCollection) {
        val intent = Intent()
        // The two type checks are independent: a collection matching both puts both extras, and
        // one matching neither returns RESULT_OK with an empty intent.
        if (bookCollection is YearlyStatusBookCollection || bookCollection is CustomBookCollection) {
            intent.putExtra("RET_COLLECTION_ID", bookCollection.id)
        }

        if (bookCollection is StatusBookCollection) {
            intent.putExtra("RET_COLLECTION_STATUS", bookCollection.status.name)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun showCreateCollectionDialog() {
        val options: Array<CenteredDialog.CenteredOption> = arrayOf(
            CenteredDialog.CenteredOption(Analytics.ClickId.yes, R.string.book_collection_create_new, R.style.button_text_normal, R.drawable.button_input_blue, 0),
            CenteredDialog.CenteredOption(Analytics.ClickId.no, R.string.cancel, R.style.link_blue, 0, 0)
        )

        val listener = object : ItemPickerDialog.ItemSelectionListener {
            override fun onItemSelected(dialog: ItemPickerDialog?, selectedOption: CenteredDialog.CenteredOption?, name: String?) {
                if (!isAlive()) {
                    return
                }

                if (selectedOption != null) {
                    // Dispatches on the option's text resource, so only the create option acts;
                    // cancel falls through and nothing changes.
                    when (selectedOption.getTextRes()) {
                        R.string.book_collection_create_new -> {
                            if (!isAlive()) {
                                return
                            }

                            val bookCollection = CustomBookCollection(name)
                            bookCollections!!.add(bookCollection)
                            adapter.setCollections(bookCollections!!)

                            // The new item was appended, so its index is the last one: with 3
                            // collections the size becomes 4 and position 3 is announced.
                            val collectionInsertPosition = bookCollections!!.size - 1
                            adapter.notifyItemInserted(collectionInsertPosition)

                            val user = mainApplication.sessionManager.user
                            // The same collection is also added to the user's collection and
                            // persisted through a write job tagged with this screen's requestTag.
                            user.getBookCollection().add(bookCollection)
                            val job = user.getWriteJob(requestTag, this@BookCollectionListActivity)
                            RequestManager.getInstance().submit(job)
                        }
                    }
                }
            }
        }

        ItemPickerDialog(Analytics.Name.new_collection, analyticsContext, this, options, listener).show()
    }

    override fun initViews() {
        binding = BookCollectionListBinding.inflate(LayoutInflater.from(this))
        // onCreate reads binding right after super.onCreate, so this assignment has to have
        // happened by then.
        contentView = binding.root
    }

    override fun onCollectionClick(collection: BookCollection) {
        if (returnsResult) {
            returnSelectedCollection(collection)
        } else {
            startActivity(BookCollectionActivity.createIntent(this, collection), BookCollectionActivity.makeTransitionBundle(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra defaults to false, which opens the collection screen instead of
        // returning a result.
        returnsResult = getIntent().getBooleanExtra("RET_COLLECTION", false)

        binding.collections.setLayoutManager(BVLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        binding.collections.adapter = adapter

        // onResume calls loadCollections again, so on first launch the list is loaded twice.
        loadCollections()

        binding.newCollection.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                showCreateCollectionDialog()
            }
        })

        binding.dismiss.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onBackPressed()
            }
        })

        // Must be paired with the removal in onDestroy so the session manager does not keep
        // calling back into a finished activity.
        mainApplication.sessionManager.addDocumentsListener(this)
    }

    override fun getScreenId(): String = "book"

    /**
     * Ignores both the error and the documents passed in and always rereads the list from the
     * session user.
     */
    override fun onDocumentsChange(error: Throwable?, documents: BVDocuments?) {
        loadCollections()
    }

    override fun getWatchDogPrefix(): String = "BookCollectionListActivity"

    override fun onResume() {
        super.onResume()
        loadCollections()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no documents callback can reach the activity while
        // it is torn down.
        mainApplication.sessionManager.removeDocumentsListener(this)
        super.onDestroy()
    }

    companion object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context, returnsResult: Boolean): Intent {
            val intent = Intent(context, BookCollectionListActivity::class.java)
            intent.putExtra("RET_COLLECTION", returnsResult)
            return intent
        }

        @JvmStatic
        fun createTransitionOptions(context: Context): Bundle {
            // Builds an ActivityOptions bundle with custom enter and exit animations for starting
            // this screen.
            return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
        }
    }
}
