/*
 * Holds the selection counts, a pending state and the last requested action of a manage screen as
 * LiveData. Everything that obtains it through from() with the same activity shares one instance.
 */
package app.library.manage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui2.BaseActivity

class ManageViewModel : ViewModel() {
    enum class ManageAction {
        SelectAll, SelectNone, Delete, Privacy
    }

    val pendingState: MutableLiveData<Int?> by lazy {
        MutableLiveData()
    }

    val selectedCount: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }

    val totalCount: MutableLiveData<Int> by lazy {
        MutableLiveData()
    }

    val actions: MutableLiveData<ManageAction> by lazy {
        MutableLiveData()
    }

    /**
     * Seeds the starting values. Setting value requires the main thread, so the first from() call
     * for an activity must happen there.
     */
    init {
        pendingState.value = null
        selectedCount.value = 0
        totalCount.value = 0
    }

    companion object {
        @JvmStatic
        fun from(activity: BaseActivity): ManageViewModel {
            return ViewModelProvider(activity).get(ManageViewModel::class.java)
        }
    }
}
