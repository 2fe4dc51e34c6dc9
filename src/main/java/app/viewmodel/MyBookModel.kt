/*
 * Exposes the session's user document, its document list and its shared vitals to the UI as
 * LiveData. onAdded registers three listeners with the SessionManager and onRemoved removes them.
 * Each callback uses postValue, so it may fire on any thread while observers are updated on the
 * main thread. When a session ends, onAdded runs again to register the listeners anew.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.models.Model
import app.session.SessionManager
import app.session.SharedVitalsRepository
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.User

class MyBookModel(private val documents: SessionManager): Model("PageMyBookModel") {
    companion object {}

    /**
     * Kept in fields so that onRemoved hands back the very instances that onAdded registered.
     */
    private val documentListener: BVDocument.Query.Listener = BVDocument.Query.Listener { error, document ->
        onUserDocument(error, document)
    }
    private val documentsListener: BVDocuments.Query.Listener = BVDocuments.Query.Listener { error, documents ->
        onDocuments(error, documents)
    }

    private val sharedVitalsListener: SharedVitalsRepository.SharedVitalsListener = object : SharedVitalsRepository.SharedVitalsListener {
        override fun onDocumentsChanged(sharedVitals: BVDocuments) {
            sharedVitalsLiveData.postValue(sharedVitals)
        }
    }

    val sharedVitalsLiveData: MutableLiveData<BVDocuments> by lazy {
        MutableLiveData<BVDocuments>()
    }
    val userLiveData: MutableLiveData<User> by lazy {
        MutableLiveData<User>()
    }
    val documentsLiveData: MutableLiveData<BVDocuments> by lazy {
        MutableLiveData<BVDocuments>()
    }

    private fun onUserDocument(error: Throwable?, document: BVDocument?) {
        // The error argument is never consulted; a null or non-User document is dropped, and
        // userLiveData keeps its previous value.
        val user = document as? User ?: return
        userLiveData.postValue(user)
    }

    private fun onDocuments(error: Throwable?, documents: BVDocuments?) {
        // On error nothing is posted; a null list without an error posts an empty BVDocuments, so
        // observers still receive a value.
        if (error != null) return
        val safeDocuments = documents ?: BVDocuments()
        documentsLiveData.postValue(safeDocuments)
    }

    override fun onAdded(mainApplication: MainApplication) {
        super.onAdded(mainApplication)
        documents.addDocumentsListener(documentsListener)
        documents.sharedVitals.addListener(sharedVitalsListener)
        documents.addDocumentListener(documentListener)
    }

    override fun onRemoved(mainApplication: MainApplication) {
        super.onRemoved(mainApplication)
        documents.removeDocumentsListener(documentsListener)
        documents.sharedVitals.removeListener(sharedVitalsListener)
        documents.removeDocumentListener(documentListener)
    }

    override fun onSessionEnded(mainApplication: MainApplication) {
        // The base class handles session end first, and only then are the listeners registered
        // again, which also runs super.onAdded.
        super.onSessionEnded(mainApplication)
        // Register the listeners again
        onAdded(mainApplication)
    }
}
