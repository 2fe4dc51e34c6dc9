/*
 * Builds a remote-backed highlights view model for a source, keyed by its vital's document id. The
 * vital must be non-null, or !! throws.
 */
package app.highlights2

import app.vital.model.RemoteBackedDocumentsViewModel
import app.vital.model.VitalViewModel

class VitalHighlightsModel(source: VitalViewModel) : RemoteBackedDocumentsViewModel(
        HighlightsModelKeys.keyFor(
                source.vital!!.documentId
        ), source, VitalViewModel.DocumentType.Highlights
)
