/*
 * Keeps live copies of one user's profile document and of that user's public discover feed
 * document, keyed per user so that equal models can merge. onAdded subscribes both queries and
 * onRemoved clears them, so updates flow only between those two calls. Each update is posted to
 * LiveData. The following list is read straight from the session's shared LiveData.
 */
package app.profile

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.models.Model
import app.session.SessionManager
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.documents.Discover
import com.veldenex.core.db.documents.User
import com.veldenex.core.db.documents.Users

class UserProfileModel(private val source: SessionManager, userId: String) : Model(buildKey(userId)) {
    private val followingLiveData: MutableLiveData<Users>
    private val userQuery: BVDocument.Query
    private val discoverQuery: BVDocument.Query
    private val userDocument by lazy {
        MutableLiveData<BVDocument?>()
    }
    private val discoverDocument by lazy {
        MutableLiveData<BVDocument?>()
    }

    override fun canMergeWith(model: Model?): Boolean {
        return model != null && modelId == model.modelId
    }

    override fun onAdded(mainApplication: MainApplication) {
        super.onAdded(mainApplication)
        userQuery.addListener { e: Throwable?, document: BVDocument? -> onUserUpdated(e, document) }
        discoverQuery.addListener { e: Throwable?, document: BVDocument? -> onDiscoverUpdated(e, document) }
    }

    override fun onRemoved(mainApplication: MainApplication) {
        super.onRemoved(mainApplication)
        discoverQuery.clear()
        userQuery.clear()
    }

    val following: Users?
        get() = followingLiveData.value

    fun observeUser(owner: LifecycleOwner, observer: Observer<BVDocument?>){
        userDocument.observe(owner, observer)
    }

    fun getDiscoverLiveData(): MutableLiveData<BVDocument?> {
        return discoverDocument
    }

    val user: User?
        get() = userDocument.value as User?

    private fun onUserUpdated(e: Throwable?, document: BVDocument?) {
        // postValue can be called from any thread. When several updates arrive before the main
        // thread handles them, observers get only the latest.
        userDocument.postValue(document)
    }

    private fun onDiscoverUpdated(e: Throwable?, document: BVDocument?) {
        discoverDocument.postValue(document)
    }

    companion object {
        fun buildKey(userId: String): String {
            // For userId "42" the key is "UserProfileActivityModel/42", so all profile models of
            // one user share it.
            return "UserProfileActivityModel/$userId"
        }
    }

    /**
     * Assigns the three vals declared without initializers. The discover query path appends
     * "/discover/public_feed_v1" to the user id, e.g. "42/discover/public_feed_v1".
     */
    init {
        followingLiveData = source.usersLiveData
        userQuery = BVDocument.getQuery("UserProfileActivityModel", userId, false, User::class.java)
        discoverQuery = BVDocument.getQuery("UserProfileActivityModel", userId
            + "/discover/public_feed_v1", false, Discover::class.java)
    }
}
