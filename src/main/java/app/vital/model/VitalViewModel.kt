/*
 * Publishes one vital and four lists of related documents as LiveData, fed by optional queries and
 * kept in step with document updates and user switches. The queries array and the LiveData array
 * are both indexed by DocumentType ordinal. onAdded attaches a listener to each present query, and
 * onRemoved clears those queries. Setters use postValue off the main thread and direct assignment
 * otherwise, and they skip the write when the same instance is already held. On a user switch, the
 * vital and each loaded list are copied with the new user and republished.
 */
package app.vital.model

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.models.Model
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.Vital

abstract class VitalViewModel(
    vital: Vital,
    modelId: String,
    queries: Array<BVDocuments.Query?>,
) : Model(modelId) {

    enum class DocumentType {
        Highlights,
        Ideas,
        Quotes,
        Actions,
    }

    /**
     * Read at every ordinal of DocumentType, so it needs an entry for each of the four types. A
     * null entry means that type is never loaded from a query.
     */
    private val queries: Array<BVDocuments.Query?> = queries
    private val vitalData by lazy { MutableLiveData<Vital>() }
    /**
     * Created eagerly, one per DocumentType. Each holds null until a query result or a setter
     * fills it.
     */
    private val documentData = Array(DocumentType.values().size) {
        MutableLiveData<BVDocuments>()
    }

    init {
        vitalData.value = vital
    }

    /**
     * A null model never merges. Otherwise two models merge only when their modelId strings are
     * equal.
     */
    override fun canMergeWith(model: Model?): Boolean {
        return model != null && modelId == model.modelId
    }

    override fun onAdded(app: MainApplication) {
        super.onAdded(app)
        for (type in DocumentType.values()) {
            val query = queries[type.ordinal]
            if (query == null) continue
            val liveData = documentData[type.ordinal]
            // Every result, including one that comes with an error, goes through postDocuments,
            // which uses postValue so the callback may run on any thread.
            query.addListener { error, bvDocuments ->
                postDocuments(liveData, error, bvDocuments)
            }
        }
    }

    override fun onRemoved(app: MainApplication) {
        super.onRemoved(app)
        for (type in DocumentType.values()) {
            // Calls clear on each non-null query when the model is removed, as the counterpart of
            // onAdded.
            queries[type.ordinal]?.clear()
        }
    }

    override fun onUserChanged(oldUser: String, newUser: String) {
        super.onUserChanged(oldUser, newUser)
        val oldVital = vitalData.value ?: return
        // Reassignment happens only when the held vital belongs to the outgoing user. With no
        // vital held, nothing changes.
        if (!TextUtils.equals(oldUser, oldVital.user)) return

        // Re-assign the vital and all its loaded documents to the new user
        vitalData.value?.let { vital ->
            DB.duplicate(vital).let { newVital ->
                newVital.user = newUser
                // A fresh copy is never the held instance, so it always passes setVital's identity
                // check.
                setVital(newVital)
            }
        }
        // Each list is rebuilt from copies, so the old BVDocuments and its documents stay
        // untouched. The cast throws if the list holds a document of another kind.
        documentData[DocumentType.Highlights.ordinal].value?.let {
            val newActions = BVDocuments()
            for (document in it) {
                val highlight = document as Highlight
                DB.duplicate(highlight).let { highlightCopy ->
                    highlightCopy.user = newUser
                    newActions.add(highlightCopy)
                }
            }
            setDocuments(DocumentType.Highlights, newActions)
        }
        documentData[DocumentType.Ideas.ordinal].value?.let {
            val newActions = BVDocuments()
            for (document in it) {
                val idea = document as Idea
                DB.duplicate(idea).let { ideaCopy ->
                    ideaCopy.user = newUser
                    newActions.add(ideaCopy)
                }
            }
            setDocuments(DocumentType.Ideas, newActions)
        }
        documentData[DocumentType.Quotes.ordinal].value?.let {
            val newActions = BVDocuments()
            for (document in it) {
                val quote = document as Quote
                DB.duplicate(quote).let { quoteCopy ->
                    quoteCopy.user = newUser
                    newActions.add(quoteCopy)
                }
            }
            setDocuments(DocumentType.Quotes, newActions)
        }
        documentData[DocumentType.Actions.ordinal].value?.let {
            val newActions = BVDocuments()
            for (document in it) {
                val action = document as Action
                DB.duplicate(action).let { actionCopy ->
                    actionCopy.user = newUser
                    newActions.add(actionCopy)
                }
            }
            setDocuments(DocumentType.Actions, newActions)
        }
    }

    override fun onDocumentUpdated(bvDocument: BVDocument) {
        super.onDocumentUpdated(bvDocument)
        vitalData.value?.let {
            if (TextUtils.equals(it.documentId, bvDocument.documentId)) {
                // Runs only when the documentIds match, and the cast assumes that such a document
                // is a Vital.
                setVital(bvDocument as Vital)
            }
        }
        for (liveData in documentData) {
            val docs = liveData.value
            if (docs == null) continue
            // A null result leaves this list unchanged. A non-null result is published with the
            // same main-thread choice the setters use.
            val newDocs = docs.getUpdated(bvDocument)
            if (newDocs == null) continue
            if (isOffMainThread) {
                liveData.postValue(newDocs)
            } else {
                liveData.value = newDocs
            }
        }
    }

    val vital: Vital?
        get() = vitalData.value

    val vitalLiveData: MutableLiveData<Vital>
        get() = vitalData

    fun getDocumentData(documentType: DocumentType): MutableLiveData<BVDocuments> {
        return documentData[documentType.ordinal]
    }

    fun observeVital(lifecycleOwner: LifecycleOwner, observer: Observer<Vital>) {
        vitalData.observe(lifecycleOwner, observer)
    }

    fun observeDocuments(
        documentType: DocumentType,
        lifecycleOwner: LifecycleOwner, observer: Observer<BVDocuments>
    ) {
        getDocumentData(documentType).observe(lifecycleOwner, observer)
    }

    fun setVital(value: Vital?) {
        // Identity, not equality, decides whether to publish, so an equal but distinct Vital still
        // notifies observers. After postValue, the vital property can still read the old value
        // until the main thread delivers the new one.
        if (vitalData.value !== value) {
            if (isOffMainThread) {
                vitalData.postValue(value)
            } else {
                vitalData.value = value
            }
        }
    }

    fun setDocuments(documentType: DocumentType, value: BVDocuments) {
        // Same identity rule as setVital, applied to the LiveData of the given type.
        if (getDocumentData(documentType).value !== value) {
            if (isOffMainThread) {
                getDocumentData(documentType).postValue(value)
            } else {
                getDocumentData(documentType).value = value
            }
        }
    }

    fun setIdeas(ideas: BVDocuments) {
        setDocuments(DocumentType.Ideas, ideas)
    }

    fun setActions(actions: BVDocuments) {
        setDocuments(DocumentType.Actions, actions)
    }

    // A failed or empty query result is published as an empty list
    private fun postDocuments(
        liveData: MutableLiveData<BVDocuments>,
        error: Throwable?,
        newDocuments: BVDocuments?
    ) {
        // The error is not inspected, and only a null list is replaced. A non-null list is
        // published as is, even when an error is present.
        liveData.postValue(newDocuments ?: BVDocuments())
    }
}
