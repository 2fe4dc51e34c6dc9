package actionsource

import app.util.ObjectUtils
import app.vital.model.LocalDocumentsViewModel
import app.vital.model.VitalViewModel
import com.veldenex.core.db.BVDocuments

/**
 * The actions of a feed band and the vitals they belong to, for the actions screen. Keyed by the
 * combined hash in hex, as IdeasCollectionModel is for ideas.
 */
class ActionsSource(vitals: BVDocuments, actions: BVDocuments) : LocalDocumentsViewModel("ActionsActivityModel/" + Integer.toHexString(ObjectUtils.hashAll(vitals, actions)), VitalViewModel.DocumentType.Actions, vitals, actions)
