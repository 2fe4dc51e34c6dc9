/*
 * Keeps a book collection and the documents that belong to it as LiveData for observers. While the
 * model is added, a session-manager documents listener receives each document update, picks a
 * filter from the concrete collection type and posts the filtered result to documentsLive. The
 * listener is registered in onAdded, removed in onRemoved and registered again after a session
 * ends.
 */
package viewmodels

import androidx.lifecycle.MutableLiveData
import app.models.Model
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.CustomBookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.StatusBookCollection
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection
import com.veldenex.core.db.filters.BVFilterAll
import com.veldenex.core.db.filters.BVFilterCollection
import com.veldenex.core.db.filters.BVFilterStatus

class BookCollectionModel(collection: BookCollection) : Model(collection.id) {

    val documentsLive: MutableLiveData<BVDocuments> by lazy { MutableLiveData<BVDocuments>() }

    val collectionLive: MutableLiveData<BookCollection> by lazy { MutableLiveData<BookCollection>() }

    init {
        // This uses setValue, which LiveData requires on the main thread, so the model must be
        // constructed there.
        collectionLive.value = collection
    }

    /**
     * There is one listener instance for the model's lifetime, so removeDocumentsListener receives
     * the same object that addDocumentsListener registered. It filters by the constructor's
     * collection, not by later values of collectionLive.
     */
    private val listener = BVDocuments.Query.Listener { error, documents ->
        postFilteredDocuments(collection, this, error, documents)
    }

    private fun postFilteredDocuments(
        collection: BookCollection,
        model: BookCollectionModel,
        error: Throwable?,
        documents: BVDocuments?
    ) {
        // A null document set becomes an empty one, so a value is still posted instead of null.
        val docs = documents ?: BVDocuments()
        // The first matching branch wins. Yearly and custom collections filter by the collection
        // itself, status collections filter by the status name, and any other type keeps all
        // documents.
        when (collection) {
            is YearlyStatusBookCollection -> model.documentsLive.postValue(
                docs.filterBy(
                    BVFilterCollection(
                        collection
                    )
                )
            )
            is StatusBookCollection -> model.documentsLive.postValue(
                docs.filterBy(
                    BVFilterStatus(
                        collection.status.name
                    )
                )
            )
            is CustomBookCollection -> model.documentsLive.postValue(
                docs.filterBy(
                    BVFilterCollection(
                        collection
                    )
                )
            )
            else -> model.documentsLive.postValue(docs.filterBy(BVFilterAll()))
        }
    }

    override fun canMergeWith(other: Model?): Boolean {
        return other != null && modelId == other.modelId
    }

    override fun onAdded(mainApplication: MainApplication) {
        super.onAdded(mainApplication)
        mainApplication.sessionManager.addDocumentsListener(listener);
    }

    override fun onRemoved(mainApplication: MainApplication) {
        super.onRemoved(mainApplication)
        mainApplication.sessionManager.removeDocumentsListener(listener);
    }

    override fun onSessionEnded(mainApplication: MainApplication) {
        super.onSessionEnded(mainApplication)
        onAdded(mainApplication) //Register listeners again
    }

    companion object {

    }
}
