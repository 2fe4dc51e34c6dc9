/*
 * Mirrors a shared VitalViewModel. While added, it observes the source's vital and the source's
 * annotation list for this documentsType, and copies each into its own live data. Local calls to
 * setVital or setAnnotations are also written back to the source. Because the observers are
 * registered with observeForever, onRemoved must run to detach them.
 */
package app.vital.model

import androidx.lifecycle.Observer
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Vital

abstract class RemoteBackedDocumentsViewModel(id: String, private val source: VitalViewModel, documentsType: VitalViewModel.DocumentType) : BaseDocumentsViewModel(id, documentsType) {
    /**
     * Each emission from the source goes through the overriding setters below, which also pass the
     * value back to the source.
     */
    private val vitalObserver: Observer<Vital?> = Observer { setVital(it) }
    private val documentsObserver: Observer<BVDocuments> = Observer { setAnnotations(it) }

    override val isLive: Boolean get() {
        return true
    }

    override fun onAdded(mainApplication: MainApplication) {
        super.onAdded(mainApplication)
        source.vitalLiveData.observeForever(vitalObserver)
        source.getDocumentData(documentsType).observeForever(documentsObserver)
    }

    override fun onRemoved(mainApplication: MainApplication) {
        super.onRemoved(mainApplication)
        source.vitalLiveData.removeObserver(vitalObserver)
        // Removal only works if getDocumentData returns the same LiveData instance it returned in
        // onAdded.
        source.getDocumentData(documentsType).removeObserver(documentsObserver)
    }

    override fun setAnnotations(value: BVDocuments) {
        super.setAnnotations(value)
        source.setDocuments(documentsType, value)
    }

    override fun setVital(vital: Vital?) {
        super.setVital(vital)
        source.setVital(vital)
    }
}
