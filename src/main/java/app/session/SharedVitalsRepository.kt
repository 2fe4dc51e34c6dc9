/*
 * Keeps a cached list of public Vital documents for a list of ids and pushes each changed list to
 * listeners on the main thread. fetchDocuments reuses cached documents and starts a one-shot query
 * for each missing or forced id. All queries of one round share one counter pair and one result
 * list through their VitalsFetchListener. The listener that answers last sorts the results into id
 * order and hands them to updateIfLatest. Rounds are told apart by the identity of their copied id
 * list, so only the newest round may replace the cache.
 */
package app.session

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocument.Query
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Vital
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.Ref

class SharedVitalsRepository {

    interface SharedVitalsListener {
        fun onDocumentsChanged(documents: BVDocuments)
    }

    // Collects the public vitals; once every query has answered, publishes them in the order of the requested ids.
    private class VitalsFetchListener(
        private val query: Query,
        private val fetchLock: ReentrantLock,
        private val received: Ref.IntRef,
        private val documents: BVDocuments,
        private val requested: Ref.IntRef,
        private val startTime: Long,
        private val ids: ArrayList<String?>,
        private val repository: SharedVitalsRepository
    ) : Query.Listener {

        override fun onDocumentChange(
            error: Throwable?,
            document: BVDocument?
        ) {
            // The listener removes itself first, so each query counts exactly once toward
            // received.
            query.removeListener(this)
            try {
                fetchLock.lock()
                received.element++
                if (document != null && (document as Vital).isPublic) {
                    documents.add(document)
                }
                // With three queries only the third answer makes the counts equal, so sorting and
                // publishing happen once per round.
                if (requested.element == received.element) {
                    // The time is measured from the start of the query that completed the round,
                    // not from the first query.
                    val time = System.currentTimeMillis() - startTime
                    Log.v("SharedVitals", "Fetching " + requested.element + " in " + time + " ms")
                    val sorted = BVDocuments()
                    var i = 0
                    // Example: ids [b, a, c] with results [a, b], where c was not public, give [b,
                    // a]; ids with no matching documentDbId are dropped.
                    while (i < ids.size) {
                        val id = ids[i]
                        var j = 0
                        while (j < documents.size) {
                            val document1 = documents[j]
                            if (TextUtils.equals(
                                    id,
                                    document1.documentDbId
                                )
                            ) {
                                sorted.add(document1)
                                break
                            }
                            j++
                        }
                        i++
                    }
                    // The round's own id list is passed so updateIfLatest can tell whether a newer
                    // round has started since.
                    repository.updateIfLatest(ids, sorted)
                }
            } finally {
                fetchLock.unlock()
            }
        }
    }

    private val lock = ReentrantLock()
    private val documents = BVDocuments()
    private val listeners = ArrayList<SharedVitalsListener>()
    /**
     * Identity of the id list copied by the newest fetchDocuments call; null after a null or empty
     * request.
     */
    private var latestIds: ArrayList<String?>? = null

    private fun updateIfLatest(ids: ArrayList<String?>, newDocuments: BVDocuments) {
        try {
            lock.lock()
            // The check uses reference equality: if round L1 finishes after round L2 began,
            // latestIds is L2 and L1's results are discarded.
            if (latestIds === ids) updateDocuments(newDocuments)
        } finally {
            lock.unlock()
        }
    }

    /**
     * It reads documents without locking, so callers must hold lock; the caller in this class
     * passes the full "vital/<id>" string, which is compared with documentId.
     */
    private fun findDocument(documentId: String): BVDocument? {
        for (doc in documents) {
            if (TextUtils.equals(doc.documentId, documentId)) return doc
        }
        return null
    }

    private fun updateDocuments(newDocuments: BVDocuments) {
        try {
            lock.lock()
            // An unchanged list, judged by equal hash codes, is not published again.
            if (documents.hashCode() == newDocuments.hashCode()) return
            Log.v("SharedVitals", "new shared vitals")
            documents.clear()
            documents.addAll(newDocuments)
            // The listener list is copied under the lock, so adds and removes after this point do
            // not affect the posted callback. The callback receives newDocuments itself, not the
            // cache.
            val listeners = ArrayList<SharedVitalsListener>(this.listeners)
            Handler(Looper.getMainLooper()).post { notifyListeners(listeners, newDocuments) }
        } finally {
            lock.unlock()
        }
    }

    private fun notifyListeners(
        listeners: ArrayList<SharedVitalsListener>,
        newDocuments: BVDocuments
    ) {
        for (listener in listeners) {
            listener.onDocumentsChanged(newDocuments)
        }
    }

    /**
     * Sends a new listener a copy of the current list, taken while holding the lock, so later
     * updates do not change the list it received.
     */
    private fun notifyNewListener(
        repository: SharedVitalsRepository,
        vitalsListener: SharedVitalsListener
    ) {
        repository.lock.lock()
        vitalsListener.onDocumentsChanged(BVDocuments().apply { addAll(repository.documents) })
        repository.lock.unlock()
    }

    fun addListener(listener: SharedVitalsListener?) {
        if (listener == null) {
            return
        }
        try {
            lock.lock()
            listeners.add(listener)
        } finally {
            lock.unlock()
        }
        // The first snapshot is delivered later on the main thread, after the lock is released.
        Handler(Looper.getMainLooper()).post { notifyNewListener(this, listener) }
    }

    fun removeListener(listener: SharedVitalsListener?) {
        if (listener == null) {
            return
        }
        try {
            lock.lock()
            listeners.remove(listener)
        } finally {
            lock.unlock()
        }
    }

    fun fetchDocuments(
        vitalsIds: ArrayList<String?>?,
        forceFetch: Boolean
    ) {
        Log.v("SharedVitals", "update")
        try {
            lock.lock()
            val newDocuments = BVDocuments()
            val queries = Ref.IntRef()
            val received = Ref.IntRef()
            // Clearing this first means a null or empty request still ends any earlier round that
            // is in flight, since its list no longer matches.
            latestIds = null
            if (vitalsIds != null && !vitalsIds.isEmpty()) {
                // The copy isolates the round from later changes to the caller's list and gives it
                // a fresh identity, even when the same list is passed twice.
                val ids = ArrayList<String?>(vitalsIds)
                latestIds = ids
                val fetchLock = ReentrantLock()
                // fetchLock is held while queries are registered, so callbacks on other threads
                // wait until the loop has counted every query; received cannot reach the total
                // early.
                fetchLock.lock()
                for (vitalId in ids) {
                    if (TextUtils.isEmpty(vitalId)) {
                        continue
                    }
                    val documentId = "vital/$vitalId"
                    val existingDoc = findDocument(documentId)
                    if (existingDoc != null && !forceFetch) {
                        // Cached documents go into the same list the listeners fill, so the final
                        // sort includes them.
                        newDocuments.add(existingDoc)
                        continue
                    }
                    val startTime = System.currentTimeMillis()
                    queries.element++
                    val query = BVDocument.getQuery(
                        "SharedVitals",
                        documentId,
                        false,
                        Vital::class.java
                    )
                    query.addListener(
                        VitalsFetchListener(
                            query,
                            fetchLock,
                            received,
                            newDocuments,
                            queries,
                            startTime,
                            ids,
                            this
                        )
                    )
                }
                fetchLock.unlock()
            }
            // With no query started (null or empty ids, only empty ids, or everything cached
            // without forceFetch), the result is published now. For example, ids [x] with vital/x
            // cached publishes [x] directly.
            if (queries.element == 0) {
                Log.v("SharedVitals", "Nothing to fetch")
                updateDocuments(newDocuments)
            }
        } finally {
            lock.unlock()
        }
    }

    companion object {
    }
}
