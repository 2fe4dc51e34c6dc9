/*
 * Loads two user lists for the signed-in session and publishes each through its own LiveData slot.
 * Following is built from the ids in the session's users LiveData, turned into "user/<id>" paths
 * and fetched as User documents. Followers comes from a second query whose result ids are filtered
 * and trimmed into paths, then fetched the same way. Each query is cleared in its first listener
 * call. Missing or empty input publishes an empty BVDocuments rather than leaving the slot unset.
 */
package app.social

import androidx.lifecycle.MutableLiveData
import app.models.Model
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.User
import com.veldenex.core.db.documents.Users

class FollowingFollowersModel : Model("FollowingFollowersActivityModel") {

    companion object {}

    enum class FollowType {
        Following,
        Followers
    }

    override fun onAdded(mainApplication: MainApplication) {
        super.onAdded(mainApplication)

        // With no signed-in user, neither list is published, so both LiveData values stay null.
        val currentDocument = mainApplication.sessionManager.user
        if (currentDocument == null) return

        // Only the value present right now is read; later changes to usersLiveData do not refresh
        // the Following list.
        val users = mainApplication.sessionManager.usersLiveData.value
        if (users == null) {
            setDocuments(FollowType.Following, BVDocuments())
        } else {
            val usersList = users.users
            if (usersList.isNullOrEmpty()) {
                setDocuments(FollowType.Following, BVDocuments())
            } else {
                val following = ArrayList<String>()
                for (user in usersList) {
                    following.add("user/$user")
                }

                val scatteredQuery = BVDocuments.getQuery("FollowingFollowersActivityModel", following, false, User::class.java)
                scatteredQuery.addListener { t, followingStuff ->
                    scatteredQuery.clear()
                    this@FollowingFollowersModel.setDocuments(FollowType.Following, followingStuff)
                }
            }
        }

        val discoversQuery = BVDocuments.getQuery(
                "FollowingFollowersActivityModel",
                "discover",
                true,
                null,
                null,
                "users",
                currentDocument.documentDbId,
                false,
                Users::class.java)
        discoversQuery.addListener { t, discoveredUsers ->
            discoversQuery.clear()

            if (discoveredUsers == null) {
                setDocuments(FollowType.Followers, BVDocuments())
                return@addListener
            }

            val followers = ArrayList<String>()
            for (user in discoveredUsers) {
                val documentId = user.documentId
                // Only ids containing "discover/following" count; for example
                // "user/abc/discover/following" becomes "user/abc", the same path form the
                // Following branch builds.
                if (documentId.contains("discover/following")) {
                    followers.add(user.documentId.replace("/discover/following", ""))
                }
            }

            if (followers.isEmpty()) {
                setDocuments(FollowType.Followers, BVDocuments())
                return@addListener
            }

            val query = BVDocuments.getQuery("FollowingFollowersActivityModel", followers, false, User::class.java)
            query.addListener { t, bvDocuments ->
                query.clear()

                this@FollowingFollowersModel.setDocuments(FollowType.Followers, bvDocuments)
            }
        }
    }

    /**
     * Indexed by FollowType.ordinal: slot 0 holds Following and slot 1 holds Followers, so the
     * array needs one entry per enum constant.
     */
    private val liveDatas = arrayOf(MutableLiveData<BVDocuments?>(), MutableLiveData<BVDocuments?>())

    fun getLiveData(documentType: FollowType): MutableLiveData<BVDocuments?> {
        return liveDatas[documentType.ordinal]
    }

    fun setDocuments(documentType: FollowType, documents: BVDocuments?) {
        // Compared by reference, so passing the same instance again does not re-notify observers,
        // while an equal but new BVDocuments does.
        if (liveDatas[documentType.ordinal].value !== documents) {
            liveDatas[documentType.ordinal].value = documents
        }
    }
}
