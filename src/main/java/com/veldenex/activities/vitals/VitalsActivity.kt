/*
 * Shows a two-column grid of vitals taken from the launching intent under a header title, and
 * opens the related book's profile when a vital is tapped. onCreate and onNewIntent both go
 * through handleIntent, so a reused instance rebuilds the grid from the newest intent. Of the
 * SelectionListener callbacks only onItemClick acts; it looks up the vital's book asynchronously
 * before starting the profile screen.
 */
package com.veldenex.activities.vitals

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import app.ui2.BaseActivity
import app.binding.VitalsBinding
import app.documents.list.DocumentList
import app.documents.list.SelectableViewHolder
import app.vitals.list.VitalViewHolder
import app.vitals.list.VitalAdapter

import com.veldenex.activities.books.book_profile.BookProfileActivity
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Book
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.scrollers.recycler.BVGridLayoutManager
import com.underline.booktracker.R

class VitalsActivity : BaseActivity(), SelectableViewHolder.SelectionListener {
    override fun getWatchDogPrefix() = "VitalsActivity"
    override fun getScreenId(): String = "vitals"

    private lateinit var binding: VitalsBinding

    override fun initViews() {
        binding = VitalsBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.binding.dismiss.setOnClickListener { onBackClicked(it) }

        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Reads the "vitals" parcelable list and the "title" extra; a missing title becomes an empty
     * string.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            showVitals(
                intent.getParcelableArrayListExtra("vitals"),
                intent.getStringExtra("title") ?: ""
            )
        }
    }

    private fun showVitals(vitals: ArrayList<Vital>?, title: String) {
        // Without a vitals list the screen keeps whatever grid and title it already had.
        if (vitals == null) return

        // A new layout manager and adapter are created on every call, replacing those from any
        // earlier intent.
        this.binding.items.setLayoutManager(BVGridLayoutManager(this, 2, LinearLayout.VERTICAL, false))
        this.binding.items.setAdapter(VitalAdapter(instanceName, VitalViewHolder.VitalListMode.Book_Info, this).apply {
            replaceItems(DocumentList(BVDocuments(vitals)))
        })

        this.binding.headerTitle.setText(title)
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    /**
     * Selection mode is never entered, so the empty callbacks below are never needed.
     */
    override fun isSelectionMode(): Boolean = false
    override fun onSelectionToggle(position: Int) {}
    override fun onSaveClicked(position: Int) {}
    override fun onItemAction(position: Int) {}
    override fun onShareClicked(position: Int) {}
    override fun onDoubleTap2(position: Int) {}
    override fun onBookClick(position: Int) {}
    override fun onUserClick(position: Int) {}

    override fun onItemClick(position: Int) {
        // Reads the vital from the adapter currently attached, matching the position the view
        // holder reports.
        val vital = (this.binding.items.getAdapter() as VitalAdapter).items[position].getDocument<Vital>()
        val query = BVDocument.getQuery(instanceName, vital.book, false, Book::class.java)
        // The query is cleared as soon as a result arrives. Results that come after the screen has
        // ended, or that have no book, are ignored. Otherwise the opened item carries the vital's
        // book_keys.
        query.addListener { _, document ->
            query.clear()
            if (!isAlive) return@addListener
            val book = document as Book? ?: return@addListener
            val item = book.makeItem()
            item.book_keys = vital.book_keys
            startActivity(BookProfileActivity.makeIntent(this, item), BookProfileActivity.makeBundle(this))
        }
    }

    companion object
}
