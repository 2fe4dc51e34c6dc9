package actionsmodel

import app.vital.model.RemoteBackedDocumentsViewModel
import app.vital.model.VitalViewModel

/**
 * The actions of the source's vital, kept in step with the source. Keyed by the vital's document
 * id; throws if the source has no vital.
 */
class ActionsDocumentModel(source: VitalViewModel) : RemoteBackedDocumentsViewModel("ActionsActivityModel/" + source.vital!!.documentId, source, VitalViewModel.DocumentType.Actions)
