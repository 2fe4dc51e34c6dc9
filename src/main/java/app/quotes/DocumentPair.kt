package app.quotes

import app.util.ObjectUtils
import app.vital.model.LocalDocumentsViewModel
import app.vital.model.VitalViewModel
import com.veldenex.core.db.BVDocuments

/**
 * Quotes already at hand with their vitals, shown by QuotesActivity without a query. Keyed by the
 * combined hash in hex, like the ideas' collection model.
 */
class DocumentPair(vitals: BVDocuments, quotes: BVDocuments) : LocalDocumentsViewModel("QuotesActivityModel/" + Integer.toHexString(ObjectUtils.hashAll(vitals, quotes)), VitalViewModel.DocumentType.Quotes, vitals, quotes)
