/*
 * View model for one vital's activity. The parent receives a path built from the vital id and one
 * query per annotation type, all filtered by that vital. Public viewing also requires isPublic and
 * lists items oldest first; otherwise items are listed newest first. When added, it looks up the
 * vital's book once and publishes both the book document and whether the book has a feed.
 */
package app.vital.model

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.BVSharableDocument
import com.veldenex.core.db.documents.Book
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.Vital
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.core.FieldFilter

class VitalActivityViewModel(vital: Vital, private val isPublic: Boolean) :
    VitalViewModel(
        vital,
        toDocumentPath(vital.documentId),
        buildQueries(vital, isPublic)
    ) {
    /**
     * Public viewing reports not live; the same condition is passed as !isPublic to each query.
     */
    override val isFirestoreLive: Boolean get() {
        return !isPublic
    }

    private val hasFeedLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    private val bookLiveData: MutableLiveData<BVDocument> by lazy {
        MutableLiveData<BVDocument>()
    }

    override fun onAdded(mainApplication: MainApplication) {
        super.onAdded(mainApplication)

        // With no vital, the book lookup is skipped and both book and hasFeed stay unset.
        val vital = this.vital ?: return

        val book = vital.book
        // TextUtils.isEmpty treats null as empty, so a missing book id also publishes hasFeed as
        // false.
        if (TextUtils.isEmpty(book)) {
            updateHasFeed(false)
            return
        }

        val query = BVDocument.getQuery(
                "VitalActivityModel",
                book,
                false,
                Book::class.java)

        // The listener clears the query on its first callback, so only one result is used. A null
        // document leaves book and hasFeed unchanged.
        query.addListener { _, document ->
            query.clear()

            if (document == null) {
                return@addListener
            }

            // The query is built for Book::class.java, and the result is cast to Book on that
            // basis.
            val bookDoc = document as Book
            updateBook(document)
            updateHasFeed(bookDoc.hasFeed)
        }
    }

    private fun updateBook(book: BVDocument) {
        // Uses equals, unlike the identity checks in the base class, so a book equal to the
        // current one is not republished.
        if (bookLiveData.value != book) {
            if (isOffMainThread) {
                bookLiveData.postValue(book)
            } else {
                bookLiveData.value = book
            }
        }
    }

    private fun updateHasFeed(hasFeed: Boolean) {
        // Skips repeated values. A first call with false still publishes, because the value starts
        // out null.
        if (hasFeedLiveData.value != hasFeed) {
            if (isOffMainThread) {
                hasFeedLiveData.postValue(hasFeed)
            } else {
                hasFeedLiveData.value = hasFeed
            }
        }
    }

    companion object {
        private fun buildQueries(vital: Vital, isPublic: Boolean): Array<BVDocuments.Query?> {
            val wheres: Array<BVDocuments.Where> = if (isPublic) {
                // Public viewing adds isPublic == true to the vital filter. All four queries share
                // the same filters and ordering.
                arrayOf(BVDocuments.Where("vital", FieldFilter.Operator.EQUAL, vital.documentId), BVDocuments.Where("isPublic", FieldFilter.Operator.EQUAL, true))
            } else {
                arrayOf(BVDocuments.Where("vital", FieldFilter.Operator.EQUAL, vital.documentId))
            }
            val orders: Array<BVDocuments.Order?> = if (isPublic) {
                arrayOf(BVDocuments.Order("timestamp", Query.Direction.ASCENDING))
            } else {
                arrayOf(BVDocuments.Order("timestamp", Query.Direction.DESCENDING))
            }

            // The array has one slot per DocumentType, indexed by ordinal; any slot not assigned
            // below stays null.
            val queries = arrayOfNulls<BVDocuments.Query>(DocumentType.values().size)
            queries[DocumentType.Highlights.ordinal] = BVDocuments.getQuery("VitalActivityModel", "highlights", wheres, orders, !isPublic, Highlight::class.java)
            queries[DocumentType.Ideas.ordinal] = BVDocuments.getQuery("VitalActivityModel", "idea", wheres, orders, !isPublic, Idea::class.java)
            queries[DocumentType.Quotes.ordinal] = BVDocuments.getQuery("VitalActivityModel", "quote", wheres, orders, !isPublic, Quote::class.java)
            queries[DocumentType.Actions.ordinal] = BVDocuments.getQuery("VitalActivityModel", "action", wheres, orders, !isPublic, Action::class.java)

            return queries
        }

        fun toDocumentPath(vitalId: String): String {
            // For example, a vital id "abc" gives "VitalActivityModel/abc".
            return "VitalActivityModel/$vitalId"
        }
    }
}
