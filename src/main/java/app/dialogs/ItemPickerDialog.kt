/*
 * Reuses CenteredDialog's option handling but swaps in the new-collection layout, so each chosen
 * option is reported together with the name typed into that layout's text field.
 */
package app.dialogs

import android.view.LayoutInflater
import app.binding.DialogNewCollectionBinding
import app.ui2.BaseActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.AnalyticsContext

class ItemPickerDialog(
    analyticsName: Analytics.Name, analyticsContext: AnalyticsContext?,
    bvActivity: BaseActivity, items: Array<CenteredDialog.CenteredOption>, private val listener2: ItemSelectionListener
) : CenteredDialog(analyticsName, analyticsContext, bvActivity, null, "", "", items, null) {
    interface ItemSelectionListener {
        fun onItemSelected(dialog: ItemPickerDialog?, option: CenteredDialog.CenteredOption?, collectionName: String?)
    }

    private lateinit var binding: DialogNewCollectionBinding
    /**
     * Relies on setupViews having run first: binding is lateinit, so an earlier call throws. An
     * empty field yields an empty string.
     */
    override fun notifyOption(option: CenteredDialog.CenteredOption?) {
        listener2.onItemSelected(this, option, binding.collectionName.text.toString())
    }

    override fun setupViews() {
        binding = DialogNewCollectionBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
    }
}
