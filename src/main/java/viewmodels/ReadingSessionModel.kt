/*
 * Wraps one reading session in LiveData under an id built from the session's documentDbId, so
 * canMergeWith treats models for the same session as one.
 */
package viewmodels

import androidx.lifecycle.MutableLiveData
import app.models.Model
import com.veldenex.core.db.documents.ReadingSession

class ReadingSessionModel(session: ReadingSession) : Model(makeId(session.documentDbId)) {

    val sessionLive: MutableLiveData<ReadingSession> by lazy { MutableLiveData<ReadingSession>() }

    init {
        this.sessionLive.value = session
    }

    override fun canMergeWith(other: Model?): Boolean {
        return other != null && modelId == other.modelId
    }

    companion object {
        fun makeId(vitalId: String): String {
            return "EditSessionActivityModel/" + vitalId
        }
    }
}
