package app.vitals

import app.vital.model.VitalViewModel
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Vital

/**
 * One of the user's vitals with its highlights and ideas, newest first, kept live for the Remember
 * screens. Keyed by the vital's document id, so models for the same vital merge.
 */
class RememberVitalModel(vital: Vital) : VitalViewModel(vital, "RememberVitalModel/" + vital.documentId, buildQueries(vital)) {

    companion object {
        private fun buildQueries(vital: Vital): Array<BVDocuments.Query?> {
            val queries = arrayOfNulls<BVDocuments.Query>(DocumentType.values().size)
            queries[DocumentType.Highlights.ordinal] = BVDocuments.getQuery("RememberVitalModel", "highlights", "vital", vital.documentId, true, Highlight::class.java)
            queries[DocumentType.Ideas.ordinal] = BVDocuments.getQuery("RememberVitalModel", "idea", "vital", vital.documentId, true, Idea::class.java)
            return queries
        }
    }
}
