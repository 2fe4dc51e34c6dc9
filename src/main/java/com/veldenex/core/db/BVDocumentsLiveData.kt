/*
 * Bridges a BVDocuments.Query to LiveData: the listener is registered only while observers are
 * active, and each change is posted as the new value.
 */
package com.veldenex.core.db

import androidx.lifecycle.MutableLiveData

class BVDocumentsLiveData(val query: BVDocuments.Query?) : MutableLiveData<BVDocuments>(), BVDocuments.Query.Listener {

    override fun onInactive() {
        super.onInactive()
        query?.removeListener(this)
    }

    override fun onActive() {
        super.onActive()
        query?.addListener(this)
    }

    override fun onDocumentsChange(exception: Throwable?, documents: BVDocuments?) {
        postValue(documents)
    }
}
