/*
 * Keeps two live lists for a model identified by an id: the main documents, which the code treats
 * as Vital objects, and annotations such as highlights, ideas, quotes and actions. Writes go
 * through setDocuments and setAnnotations, which publish directly on the main thread and post from
 * other threads. On a user change, both lists are rebuilt from duplicates carrying the new user.
 * On a document update, each list is replaced when getUpdated returns a new version.
 */
package app.vital.model

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.models.Model
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.Vital

abstract class BaseDocumentsViewModel(id: String, val documentsType: VitalViewModel.DocumentType) : Model(id) {
    /**
     * Created on first read; the protected and public properties both return this same instance.
     */
    private val documentsLazy = lazy {
        MutableLiveData<BVDocuments>()
    }

    protected val documentsLiveData: MutableLiveData<BVDocuments>
        get() = documentsLazy.value

    val documentsLiveDataPublic: MutableLiveData<BVDocuments>
        get() = documentsLiveData

    private val annotationsLazy = lazy {
        MutableLiveData<BVDocuments>()
    }

    protected val annotationsLiveData: MutableLiveData<BVDocuments>
        get() = annotationsLazy.value

    val annotationsLiveDataPublic: MutableLiveData<BVDocuments>
        get() = annotationsLiveData

    override fun canMergeWith(other: Model?): Boolean {
        // Models merge when their ids match; documentsType is not compared.
        return other != null && modelId == other.modelId
    }

    override fun onUserChanged(oldUser: String, newUser: String) {
        super.onUserChanged(oldUser, newUser)

        // Only the first document is checked. An empty or unset list counts as not logged in, and
        // then neither list is rewritten.
        val wasLoggedIn = documentsLiveData.value?.let {
            it.isNotEmpty() && TextUtils.equals(oldUser, (it[0] as Vital).user)
        } ?: false
        if (!wasLoggedIn) {
            return
        }

        documentsLiveData.value?.also { docs ->
            val vitals = BVDocuments()
            for (doc in docs) {
                // Each Vital is duplicated rather than edited in place, so the objects the live
                // data already holds keep the old user. The cast throws if the list holds anything
                // other than a Vital.
                val vital = DB.duplicate(doc as Vital) as Vital
                vital.user = newUser
                vitals.add(vital)
            }
            setDocuments(vitals)
        }

        annotationsLiveData.value?.also { docs ->
            val annotations = BVDocuments()
            for (doc in docs) {
                // The rebuilt list can be shorter than the old one, because only these four types
                // are carried over.
                when (doc) {
                    is Highlight -> {
                        (DB.duplicate(doc) as Highlight).apply {
                            user = newUser
                            annotations.add(this)
                        }
                    }
                    is Idea -> {
                        (DB.duplicate(doc) as Idea).apply {
                            user = newUser
                            annotations.add(this)
                        }
                    }
                    is Quote -> {
                        (DB.duplicate(doc) as Quote).apply {
                            user = newUser
                            annotations.add(this)
                        }
                    }
                    is Action -> {
                        (DB.duplicate(doc) as Action).apply {
                            user = newUser
                            annotations.add(this)
                        }
                    }
                    else -> {
                        // other document types are not copied
                    }
                }
            }
            setAnnotations(annotations)
        }
    }

    override fun onDocumentUpdated(document: BVDocument) {
        super.onDocumentUpdated(document)

        // A null result from getUpdated leaves the list as it is. Otherwise the new list is posted
        // from background threads, since LiveData.setValue must run on the main thread.
        documentsLiveData.value?.getUpdated(document)?.also {
            if (isOffMainThread) {
                documentsLiveData.postValue(it)
            } else {
                documentsLiveData.value = it
            }
        }


        annotationsLiveData.value?.getUpdated(document)?.also {
            if (isOffMainThread) {
                annotationsLiveData.postValue(it)
            } else {
                annotationsLiveData.value = it
            }
        }
    }

    open fun setAnnotations(value: BVDocuments) {
        // Compares by identity, so a different list with equal contents is still published.
        if (annotationsLiveData.value !== value) {
            if (isOffMainThread) {
                annotationsLiveData.postValue(value)
            } else {
                annotationsLiveData.value = value
            }
        }
    }

    open fun setVital(vital: Vital?) {
        // A null vital clears the documents with an empty list instead of null.
        setDocuments( if (vital == null) BVDocuments() else BVDocuments(vital))
    }

    fun setDocuments(value: BVDocuments) {
        if (documentsLiveData.value !== value) {
            if (isOffMainThread) {
                documentsLiveData.postValue(value)
            } else {
                documentsLiveData.value = value
            }
        }
    }
}
