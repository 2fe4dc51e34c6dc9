/*
 * Gathers the documents for the books and users the signed-in user follows and exposes each set
 * through its own LiveData slot. onAdded reads the session user and the session's users document,
 * turns their ids into "book/..." and "user/..." paths, and starts one query per type. Each
 * query's listener clears the query and hands its results to setDocuments. When a list is null or
 * empty, an empty BVDocuments is published at once instead of querying. Views read results through
 * getDocumentsLiveData, which indexes the slots by DocumentType ordinal.
 */
package app.following

import androidx.lifecycle.MutableLiveData
import app.models.Model
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Book
import com.veldenex.core.db.documents.User

class UsersBooksFollowingModel() : Model("UsersBooksFollowingActivityModel") {
    companion object {
        private const val TAG = "UsersBooksFollowingActivityModel"
    }

    /**
     * The ordinal is the slot index in documentsByType, so Books maps to slot 0 and Users to slot
     * 1; a new constant needs a matching array entry.
     */
    enum class DocumentType {
        Books, Users
    }
    private val documentsByType = arrayOf(
        MutableLiveData<BVDocuments>(),
        MutableLiveData<BVDocuments>()
    )

    /**
     * Entries without a slash become "book/" plus DB.getDbIdFromId of the entry, while entries
     * with a slash pass through unchanged. Duplicates after conversion are dropped, keeping
     * first-seen order: ["a", "book/x", "a"] yields ["book/" + getDbIdFromId("a"), "book/x"].
     */
    private fun normalizeIds(uidsOrIsbns: ArrayList<String>): ArrayList<String> {
        val ret = ArrayList<String>()
        for (idOrIsbn in uidsOrIsbns) {
            var uid = idOrIsbn
            if (!uid.contains("/")) {
                uid = "book/" + DB.getDbIdFromId(uid)
            }
            if (!ret.contains(uid)) {
                ret.add(uid)
            }
        }
        return ret
    }

    private fun onBooksQueried(
        query: BVDocuments.ScatteredQuery,
        exception: Throwable?,
        documents: BVDocuments
    ) {
        query.clear()
        setDocuments(DocumentType.Books, documents)
    }

    private fun onUsersQueried(
        query: BVDocuments.ScatteredQuery,
        exception: Throwable?,
        documents: BVDocuments
    ) {
        query.clear()
        setDocuments(DocumentType.Users, documents)
    }

    override fun onAdded(mainApplication: MainApplication) {
        super.onAdded(mainApplication)

        // With no session user neither slot is ever set, so observers receive nothing.
        val user = mainApplication.sessionManager.user ?: return

        val uidsOrIsbns = user.followedBooksSafe
        if (uidsOrIsbns == null || uidsOrIsbns.isEmpty()) {
            setDocuments(DocumentType.Books, BVDocuments())
        } else {
            val query = BVDocuments.getQuery(
                TAG,
                normalizeIds(uidsOrIsbns),
                false,
                Book::class.java
            )
            query.addListener { exception: Throwable?, documents: BVDocuments ->
                onBooksQueried(
                    query,
                    exception,
                    documents
                )
            }
        }

        val followingUsersDoc = mainApplication.sessionManager.usersLiveData.value
        if (followingUsersDoc == null) {
            setDocuments(DocumentType.Users, BVDocuments())
            return
        }

        val userIdsSafe = followingUsersDoc.users
        if (userIdsSafe == null || userIdsSafe.isEmpty()) {
            setDocuments(DocumentType.Users, BVDocuments())
        } else {
            val followingUidStrs = ArrayList<String>()
            // Each followed user id gets a "user/" prefix, so "u1" becomes "user/u1"; unlike
            // books, duplicates are not removed here.
            for (followingUid in followingUsersDoc.users) {
                val followingUid = "user/$followingUid"
                followingUidStrs.add(followingUid)
            }
            val query = BVDocuments.getQuery(
                TAG,
                followingUidStrs,
                false,
                User::class.java
            )
            query.addListener { exception: Throwable?, documents: BVDocuments ->
                onUsersQueried(
                    query,
                    exception,
                    documents
                )
            }
        }
    }

    fun getDocumentsLiveData(documentType: DocumentType): MutableLiveData<BVDocuments> {
        return documentsByType[documentType.ordinal]
    }

    fun setDocuments(documentType: DocumentType, documents: BVDocuments) {
        // Identity, not equality, decides: the same instance is not posted again, while an equal
        // but different instance still notifies observers.
        if (documentsByType[documentType.ordinal].value !== documents) {
            documentsByType[documentType.ordinal].value = documents
        }
    }
}
