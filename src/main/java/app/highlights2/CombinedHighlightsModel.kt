/*
 * Builds a highlights view model over two local document sets. Its key is the hexadecimal string
 * of Objects.hash over the vitals and highlights sets.
 */
package app.highlights2

import app.vital.model.LocalDocumentsViewModel
import app.vital.model.VitalViewModel
import java.util.Objects as BVObjects
import com.veldenex.core.db.BVDocuments

class CombinedHighlightsModel(vitals: BVDocuments, highlights: BVDocuments) : LocalDocumentsViewModel(
        HighlightsModelKeys.keyFor(
                Integer.toHexString(BVObjects.hash(vitals, highlights))
        ), VitalViewModel.DocumentType.Highlights, vitals, highlights
)
