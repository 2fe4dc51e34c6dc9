/*
 * Wraps one Vital in LiveData. Its id is "MyBookProfileActivityModel/" plus the vital's
 * documentDbId, so models for the same vital are mergeable.
 */
package viewmodels

import androidx.lifecycle.MutableLiveData
import app.models.Model
import com.veldenex.core.db.documents.Vital

class VitalModel(vital: Vital) : Model(makeId(vital.documentDbId)) {

    val vitalLive: MutableLiveData<Vital> by lazy { MutableLiveData<Vital>() }

    init {
        this.vitalLive.value = vital
    }

    override fun canMergeWith(other: Model?): Boolean {
        return other != null && modelId == other.modelId
    }

    companion object {
        fun makeId(vitalId: String): String {
            return "MyBookProfileActivityModel/" + vitalId
        }
    }
}
