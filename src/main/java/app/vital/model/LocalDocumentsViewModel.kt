package app.vital.model

import com.veldenex.core.db.BVDocuments

/**
 * Starts both lists from the given collections, so no remote source is needed to populate them.
 */
abstract class LocalDocumentsViewModel(id: String, documentsType: VitalViewModel.DocumentType, vitals: BVDocuments, documents: BVDocuments) : BaseDocumentsViewModel(id, documentsType) {
    init {
        this.documentsLiveData.value = vitals
        this.annotationsLiveData.value = documents
    }
}
