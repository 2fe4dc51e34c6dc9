/*
 * Keyed store of shared models that drives their lifecycle hooks. Storing a model calls onAdded,
 * and replacing or finally removing one calls onRemoved. Session, user and document events are
 * broadcast to every cached model. Entries are reference counted so several holders can share one
 * instance.
 */
package app.models

import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocument
import app.registry.ObjectRegistry

class ModelCache(val mainApplication: MainApplication) : HashMap<String, Model>() {
    companion object {
        val isDebug = false
        private val logger = ObjectRegistry("Models")
    }

    /**
     * Calls onRemoved on every model, whatever its reference count, before emptying the map.
     */
    override fun clear() {
        super.values.forEach {
            it.onRemoved(mainApplication)
        }
        super.clear()
    }

    /**
     * The cast is unchecked, so a model of another type under this id only fails where the caller
     * uses it.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Model> getModel(id: String): T? {
        return get(id) as T?
    }

    fun notifySessionEnded() {
        super.values.forEach {
            it.onSessionEnded(mainApplication)
        }
    }

    fun notifyUserChanged(oldUser: String, newUser: String) {
        super.values.forEach {
            it.onUserChanged(oldUser, newUser)
        }
    }

    // Releases one reference; the entry is only dropped when no references remain
    override fun remove(key: String): Model? {
        val model = get(key)
        model?.let {
            // A model added twice has refCount 2. The first remove leaves 1 and keeps the entry;
            // the second reaches 0, calls onRemoved and drops it. Either way the model is
            // returned.
            val refCount = model.refCount - 1
            model.refCount = refCount
            if (refCount == 0) {
                model.onRemoved(mainApplication)
                super.remove(key)
            }
        }
        return model
    }

    // A model that can merge with the cached one only bumps its reference count
    fun addModel(model: Model?) {
        model?.let {
            val existing = get(it.id)
            // When nothing is cached, existing is null, and the base Model refuses to merge, so
            // the new model is stored.
            if (!model.canMergeWith(existing)) {
                existing?.onRemoved(mainApplication)
                model.onAdded(mainApplication)
                put(it.id, model)
            } else {
                // The incoming model is discarded; the cached instance just gains a holder.
                existing!!.refCount++
            }
        }
    }

    fun notifyDocumentUpdated(document: BVDocument) {
        values.forEach {
            it.onDocumentUpdated(document)
        }
    }

    override fun toString(): String {
        val strBuilder = StringBuilder("Models")
        super.values.forEach {
            // Produces lines such as "- abc:2 live".
            strBuilder.append("\n\t- ${it.id}:${it.refCount}${if(it.isLive) " live" else ""}${if(it.isFirestoreLive) " firestoreLive" else ""}")
        }
        return strBuilder.toString()
    }
}
