/*
 * Shows a full-screen dialog asking the user to rate the app. Pressing the action button logs a
 * "yes" click, starts the in-app review flow through ReviewManager and closes the dialog. Review
 * info is requested while the content is built in onCreate, so the request always comes before any
 * tap can launch the flow. The dismiss button and taps on the surrounding content view also close
 * the dialog, each logged with its own click id, and the back key logs a cancel before closing.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.binding.DialogRateBinding
import app.review.ReviewManager
import app.ui2.BaseActivity
import app.util.KeyboardUtils
import app.util.ViewUtils
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.AnalyticsContext
import com.underline.booktracker.R

/**
 * Rating dialog
 */
class RateDialog(
    analyticsContext: AnalyticsContext,
    activity: BaseActivity,
    v: View?
) : BaseDialog(activity, analyticsContext, R.style.full_screen_dialog) {

    enum class RateAction {
        APP_STORE_RATE
    }

    /**
     * selectedAction is a fixed val, so the when in the action handler always takes the
     * APP_STORE_RATE branch.
     */
    val selectedAction = RateAction.APP_STORE_RATE

    private lateinit var binding: DialogRateBinding

    /**
     * Runs during construction, before onCreate, and hides the soft keyboard only when a view was
     * passed in.
     */
    init {
        resizeToScreen()
        if (v != null) {
            KeyboardUtils.hideKeyboard(v)
        }
    }

    private fun onNoClick(rateDialog: RateDialog, view: View) {
        // Logged as a "no" click, which keeps this path apart from background taps and the back
        // key, both logged as cancel.
        Analytics.getInstance().logClick(Analytics.ClickId.no, rateDialog.analytics)
        rateDialog.dismiss()
    }

    private fun onCancelClick(rateDialog: RateDialog, view: View) {
        Analytics.getInstance().logClick(Analytics.ClickId.cancel, rateDialog.analytics)
        rateDialog.dismiss()
    }

    /**
     * Logs the cancel before the default back handling closes the dialog.
     */
    override fun onBackPressed() {
        Analytics.getInstance().logClick(Analytics.ClickId.cancel, analytics)
        super.onBackPressed()
    }

    override fun shouldLogScreen(): Boolean = false

    override fun getAnalyticsName(): String = "rate"

    override fun getDialogId(): String = "DialogRate"

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_rate, null)
        binding = DialogRateBinding.bind(view)
        setContentView(view)
        (ReviewManager.Companion.get(app) as ReviewManager).requestReviewInfo()
        binding.action.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                Analytics.getInstance().logClick(Analytics.ClickId.yes, analytics)
                when (selectedAction) {
                    RateAction.APP_STORE_RATE -> {
                        (ReviewManager.Companion.get(app) as ReviewManager).launchReviewFlow(activity)
                        dismiss()
                    }
                }
            }
        })
        binding!!.dismiss.setOnClickListener {
            onNoClick(this@RateDialog, it)
        }
        // Fires only for taps that land on the content view itself; children with their own
        // listeners, such as the action and dismiss buttons, consume their taps first.
        contentView.setOnClickListener {
            onCancelClick(this@RateDialog, it)
        }
    }

    companion object
}
