/*
 * Records which documents are known, keeping one id set for each of four document kinds behind a
 * single ReentrantLock. Documents can be added and looked up either as typed BVDocument objects,
 * keyed by documentDbId, or as slash-separated path strings. Add methods report whether the id was
 * new, and any other type or prefix is answered with false. A listener list is kept under the same
 * lock.
 */
package app.session

import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import java.util.concurrent.locks.ReentrantLock

class DocumentIndex {

    /**
     * Declares no methods; it only types the entries of the listener list.
     */
    interface DocumentListener

    private val highlightIds = HashSet<String?>()
    private val ideaIds = HashSet<String?>()
    private val quoteIds = HashSet<String?>()
    private val actionIds = HashSet<String?>()
    private val listeners = ArrayList<DocumentListener>()
    private val lock = ReentrantLock()

    fun addDocument(source: BVDocument): Boolean {
        try {
            lock.lock()
            // HashSet.add returns false for an id that is already present, so a duplicate and an
            // unsupported type give the same result.
            if (source is Highlight) return highlightIds.add(source.documentDbId)
            if (source is Idea) return ideaIds.add(source.documentDbId)
            if (source is Quote) return quoteIds.add(source.documentDbId)
            if (source is Action) return actionIds.add(source.documentDbId)
            return false
        } finally {
            lock.unlock()
        }
    }

    // The first path segment names the document type, the last one its id.
    fun addSourceId(sourceId: String): Boolean {
        try {
            // For example "quote/q1" splits into [quote, q1] and adds q1 to quoteIds, and
            // "idea/a/b" adds b. A single segment such as "idea" adds "idea" itself. An empty
            // string gives [""], which matches no prefix.
            val comps = sourceId.split("/")
            val id = comps[comps.size - 1]
            // Splitting needs no lock; only the set update runs while the lock is held.
            lock.lock()
            // The highlight prefix is plural while the others are singular, so "highlight/x"
            // returns false.
            return when (comps[0]) {
                "highlights" -> highlightIds.add(id)
                "idea" -> ideaIds.add(id)
                "quote" -> quoteIds.add(id)
                "action" -> actionIds.add(id)
                else -> false
            }
        } finally {
            lock.unlock()
        }
    }

    fun addListener(listener: DocumentListener) {
        lock.lock()
        listeners.add(listener)
        lock.unlock()
    }

    fun containsDocument(document: BVDocument): Boolean {
        try {
            lock.lock()
            if (document is Highlight) return highlightIds.contains(document.documentDbId)
            if (document is Idea) return ideaIds.contains(document.documentDbId)
            if (document is Quote) return quoteIds.contains(document.documentDbId)
            if (document is Action) return actionIds.contains(document.documentDbId)
            return false
        } finally {
            lock.unlock()
        }
    }

    fun containsId(id: String): Boolean {
        try {
            val comps = id.split("/")
            // This local id hides the parameter. Only the last segment is looked up, so "quote/q1"
            // and "quote/x/q1" test the same id.
            val id = comps[comps.size - 1]
            lock.lock()
            return when (comps[0]) {
                "highlights" -> highlightIds.contains(id)
                "idea" -> ideaIds.contains(id)
                "quote" -> quoteIds.contains(id)
                "action" -> actionIds.contains(id)
                else -> false
            }
        } finally {
            lock.unlock()
        }
    }

    fun removeListener(listener: DocumentListener) {
        lock.lock()
        listeners.remove(listener)
        lock.unlock()
    }

    companion object {
    }
}
