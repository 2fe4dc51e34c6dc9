/*
 * Factory that returns a VitalDocumentsViewModel built from the two stored queries, whatever model
 * class is requested.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veldenex.core.db.BVDocuments

class VitalDocumentsViewModelFactory(private val vitalQuery: BVDocuments.Query?, private val documentsQuery: BVDocuments.Query?) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The result is cast to T without a check, so it matches only requests for this view model
        // type.
        return VitalDocumentsViewModel(vitalQuery, documentsQuery) as T
    }
}
