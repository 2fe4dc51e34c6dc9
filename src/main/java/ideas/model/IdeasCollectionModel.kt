/*
 * Builds an Ideas-type local documents view model over the vitals and ideas sets, keyed by the hex
 * form of ObjectUtils.hashAll over both.
 */
package ideas.model

import app.util.ObjectUtils
import app.vital.model.LocalDocumentsViewModel
import app.vital.model.VitalViewModel
import com.veldenex.core.db.BVDocuments

class IdeasCollectionModel(vitals: BVDocuments, ideas: BVDocuments) : LocalDocumentsViewModel(ModelKeys.documentKey(Integer.toHexString(ObjectUtils.hashAll(vitals, ideas))), VitalViewModel.DocumentType.Ideas, vitals, ideas) {
}
