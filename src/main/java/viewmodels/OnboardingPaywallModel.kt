package viewmodels

import androidx.lifecycle.MutableLiveData
import app.models.Model
import com.veldenex.core.db.documents.Vital

/**
 * Every instance has an empty modelId, so canMergeWith treats any two instances as the same.
 */
class OnboardingPaywallModel protected constructor() : Model("") {

    // Created on the first read of vitalLive
    private var vitalLazy: Lazy<MutableLiveData<Vital>>? = lazy { MutableLiveData<Vital>() }

    val vitalLive: MutableLiveData<Vital>
        get() = vitalLazy!!.value

    override fun canMergeWith(other: Model?): Boolean {
        return other != null && modelId == other.modelId
    }

    companion object {
        /**
         * For example, "v1" gives "OnboardingPaywallActivityModel/v1".
         */
        fun makeId(vitalId: String): String {
            return "OnboardingPaywallActivityModel/$vitalId"
        }
    }
}
