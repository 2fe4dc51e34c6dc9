package quotesmodel

import app.vital.model.RemoteBackedDocumentsViewModel
import app.vital.model.VitalViewModel

/**
 * The quotes of the source's vital, kept in step with the source. Keyed by the vital's document
 * id; throws if the source has no vital.
 */
class QuotesDocumentModel(source: VitalViewModel) : RemoteBackedDocumentsViewModel("QuotesActivityModel/" + source.vital!!.documentId, source, VitalViewModel.DocumentType.Quotes)
