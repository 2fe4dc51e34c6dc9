/*
 * Shows a full-screen feedback dialog whose heading text comes from the activity's user settings,
 * and reports how it closed to a FeedbackListener. Send passes the typed feedback text. The later
 * button, a click on the content view and the back key all pass null instead. Every path except
 * back calls onSubmit before dismiss.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.binding.FeedbackDialogBinding
import app.ui2.BaseActivity
import app.util.KeyboardUtils
import com.veldenex.core.analytics.AnalyticsContext
import com.underline.booktracker.R

class FeedbackDialog constructor(
    analyticsContext: AnalyticsContext,
    activity: BaseActivity,
    private val listener: FeedbackListener
) : BaseDialog(activity, analyticsContext, R.style.dialog_vertical_in_out_full_screen) {
    /**
     * Runs at construction, before onCreate: it resizes the window and hides the soft keyboard of
     * the host activity's content view, and skips the keyboard step when that view is null.
     */
    init {
        resizeToScreen()
        val view = activity.contentView
        if (view != null) {
            KeyboardUtils.hideKeyboard(view)
        }
    }

    private fun onCancelClick(view: View) {
        listener.onSubmit(null)
        dismiss()
    }

    private fun onSkipClick(view: View) {
        listener.onSubmit(null)
        dismiss()
    }

    private fun onSubmitClick(binding: FeedbackDialogBinding, view: View) {
        listener.onSubmit(binding.feedback?.text.toString())
        dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        listener.onSubmit(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = FeedbackDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.getRoot())
        // findViewById only finds the heading here because setContentView above has already
        // attached the inflated layout.
        val heading = findViewById<TextView>(R.id.why_read_summaries)
        heading.text = activity.userSettings.storyFeedbackMessage
        // Clicks on the content view that no child view handles count as a cancel.
        contentView.setOnClickListener { view: View ->
            onCancelClick(
                view
            )
        }
        binding.later.setOnClickListener { view: View ->
            onSkipClick(
                view
            )
        }
        binding.send.setOnClickListener { view: View ->
            onSubmitClick(
                binding,
                view
            )
        }
    }

    override fun getAnalyticsName(): String {
        return "feedback"
    }

    override fun getDialogId(): String {
        return FEEDBACK_DIALOG_ID
    }

    interface FeedbackListener {
        fun onSubmit(s: String?)
    }

    companion object {
        private const val FEEDBACK_DIALOG_ID = "Feedback"
    }
}
