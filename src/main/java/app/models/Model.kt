/*
 * Base class for cached models: subclasses override the merge check, the liveness flags and the
 * lifecycle hooks, which by default do nothing, while refCount counts the holders sharing one
 * instance.
 */
package app.models

import android.os.Looper
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocument

open class Model(val id: String) {
    /**
     * The key the model is cached under, as screens pass it in intents and compare it.
     */
    val modelId: String
        get() = id

    /**
     * Starts at 1 for the creating holder; ModelCache.remove lowers it and drops the model at
     * zero.
     */
    var refCount = 1

    open fun canMergeWith(other: Model?): Boolean {
        return false
    }

    open val isLive: Boolean
        get() = false

    open val isFirestoreLive: Boolean
        get() = false

    open fun onDocumentUpdated(document: BVDocument) {
    }

    open fun onAdded(mainApplication: MainApplication) {
    }

    open fun onRemoved(mainApplication: MainApplication) {
    }

    open fun onSessionEnded(mainApplication: MainApplication) {
    }

    open fun onUserChanged(oldUser: String, newUser: String) {
    }

    /**
     * True on any thread but the main one, including threads with no looper, where myLooper
     * returns null.
     */
    val isOffMainThread
        get() = Looper.getMainLooper() != Looper.myLooper()
}
