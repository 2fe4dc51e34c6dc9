/*
 * Exposes two document live data sources, one per query. Each is built on first access and then
 * kept for the lifetime of this view model.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.BVDocumentsLiveData

class VitalDocumentsViewModel(private val vitalQuery: BVDocuments.Query?, private val documentsQuery: BVDocuments.Query?) : ViewModel() {
    val vitalLiveData: BVDocumentsLiveData by lazy {
        BVDocumentsLiveData(vitalQuery)
    }

    val documentsLiveData: BVDocumentsLiveData by lazy {
        BVDocumentsLiveData(documentsQuery)
    }
}
