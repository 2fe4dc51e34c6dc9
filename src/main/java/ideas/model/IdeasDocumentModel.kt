/*
 * Remote-backed Ideas view model keyed by the source model's vital documentId; throws if that
 * vital is null.
 */
package ideas.model

import app.vital.model.RemoteBackedDocumentsViewModel
import app.vital.model.VitalViewModel

class IdeasDocumentModel(source: VitalViewModel) : RemoteBackedDocumentsViewModel(ModelKeys.documentKey(source.vital!!.documentId), source, VitalViewModel.DocumentType.Ideas) {
}
