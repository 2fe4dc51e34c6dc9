/*
 * Builds the notes view model for a vital, optionally narrowed to one reading session. The
 * companion builds four document queries (highlights, ideas, quotes and actions) that share one
 * filter and one sort order. It hands them to VitalViewModel in slots indexed by DocumentType, and
 * the session itself is kept in sessionLive.
 */
package viewmodels

import androidx.lifecycle.MutableLiveData
import app.models.Model
import app.vital.model.VitalViewModel
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.ReadingSession
import com.veldenex.core.db.documents.Vital
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.core.FieldFilter

class VitalNotesModel(vital: Vital, session: ReadingSession?) :
    VitalViewModel(
        vital,
        makeId("" + vital.documentDbId + "/" + if (session == null) null else session.documentDbId),
        buildQueries(vital, session)
    ) {

    val sessionLive: MutableLiveData<ReadingSession> by lazy { MutableLiveData<ReadingSession>() }

    override fun canMergeWith(other: Model?): Boolean {
        return other != null && modelId == other.modelId
    }

    init {
        this.sessionLive.value = session
    }

    companion object {
        fun makeId(vitalId: String): String {
            return "MyNotesActivityModel/" + vitalId
        }

        private fun buildQueries(vital: Vital, session: ReadingSession?): Array<BVDocuments.Query?> {
            // The first condition matches field vital against the vital's documentId. A session
            // appends a second equality condition on field session using its documentDbId.
            var wheres = arrayOf(BVDocuments.Where("vital", FieldFilter.Operator.EQUAL, vital.documentId))
            if (session != null) {
                val whereBookmarks = arrayOf(
                    BVDocuments.Where("session", FieldFilter.Operator.EQUAL, session.getDocumentDbId())
                )
                wheres += whereBookmarks
            }
            // Sorts oldest first by timestamp. The same wheres and orders arrays are passed to all
            // four queries.
            val orders = arrayOf(BVDocuments.Order("timestamp", Query.Direction.ASCENDING))
            // The array length follows the DocumentType count, and each query goes in its type's
            // ordinal slot. Slots for any other types stay null.
            val queries = arrayOfNulls<BVDocuments.Query>(VitalViewModel.DocumentType.values().size)
            queries[VitalViewModel.DocumentType.Highlights.ordinal] = BVDocuments.getQuery(
                "VitalActivityModel",
                "highlights",
                wheres,
                orders,
                false,
                Highlight::class.java
            )
            queries[VitalViewModel.DocumentType.Ideas.ordinal] = BVDocuments.getQuery(
                "VitalActivityModel",
                "idea",
                wheres,
                orders,
                false,
                Idea::class.java
            )
            queries[VitalViewModel.DocumentType.Quotes.ordinal] = BVDocuments.getQuery(
                "VitalActivityModel",
                "quote",
                wheres,
                orders,
                false,
                Quote::class.java
            )
            queries[VitalViewModel.DocumentType.Actions.ordinal] = BVDocuments.getQuery(
                "VitalActivityModel",
                "action",
                wheres,
                orders,
                false,
                Action::class.java
            )
            return queries
        }
    }
}
