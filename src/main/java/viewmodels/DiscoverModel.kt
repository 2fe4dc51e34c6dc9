/*
 * Holds one discover item and, when that item has a feed, the feed document loaded for its book.
 * onAdded attaches a listener to a single per-model query that posts each document it receives,
 * and onRemoved clears that query. Both methods check hasFeed on the current item.
 */
package viewmodels

import androidx.lifecycle.MutableLiveData
import app.models.Model
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.Discover
import com.veldenex.core.db.documents.inlined.discover.DiscoverItem

class DiscoverModel(discoverItem: DiscoverItem) : Model(makeId(discoverItem.book)) {

    val discoverItem: MutableLiveData<DiscoverItem> by lazy { MutableLiveData<DiscoverItem>() }

    val document: MutableLiveData<BVDocument> by lazy { MutableLiveData<BVDocument>() }

    init {
        this.discoverItem.value = discoverItem
    }

    /**
     * The path is the book id plus a fixed suffix; for example, book "b42" gives
     * "b42/discover/public_feed_v1".
     */
    private val query = BVDocument.getQuery(
        "BookProfileActivityModel",
        discoverItem.book + "/discover/public_feed_v1",
        false,
        Discover::class.java
    )

    private fun postDocument(model: DiscoverModel, error: Throwable?, document: BVDocument?) {
        model.document.postValue(document)
    }

    override fun canMergeWith(other: Model?): Boolean {
        return other != null && modelId == other.modelId
    }

    override fun onAdded(mainApplication: MainApplication) {
        super.onAdded(mainApplication)
        if (discoverItem.value?.hasFeed == true) {
            query.addListener { error, document ->
                postDocument(this, error, document)
            }
        }
    }

    override fun onRemoved(mainApplication: MainApplication) {
        super.onRemoved(mainApplication)
        if (discoverItem.value?.hasFeed == true) {
            query.clear()
        }
    }

    companion object {
        /**
         * The id comes from the book; for example, "b42" gives "BookProfileActivityModel/b42", so
         * two DiscoverModels for the same book can merge.
         */
        fun makeId(book: String): String {
            return "BookProfileActivityModel/$book"
        }
    }
}
