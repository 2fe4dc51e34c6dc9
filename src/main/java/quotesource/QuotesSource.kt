package quotesource

import app.util.ObjectUtils
import app.vital.model.LocalDocumentsViewModel
import app.vital.model.VitalViewModel
import com.veldenex.core.db.BVDocuments

/**
 * The quotes of a feed band and the vitals they belong to, for the quotes screen. Keyed by the
 * combined hash in hex, as IdeasCollectionModel is for ideas.
 */
class QuotesSource(vitals: BVDocuments, quotes: BVDocuments) : LocalDocumentsViewModel("QuotesActivityModel/" + Integer.toHexString(ObjectUtils.hashAll(vitals, quotes)), VitalViewModel.DocumentType.Quotes, vitals, quotes)
