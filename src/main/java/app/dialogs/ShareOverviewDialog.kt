/*
 * Presents a full-screen share summary with a book thumbnail and four counters, offering share,
 * edit and privacy actions plus a close button. Entry and exit are animated. onCreate slides the
 * dialog in while fading the content view from 0 to 1. The overridden dismiss slides and fades it
 * out and closes the window only when the fade ends. Action buttons log an analytics click, notify
 * the optional ShareListener, then dismiss. Close, backdrop and back report onDismissed instead.
 */
package app.dialogs

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import app.binding.ShareOverviewBinding
import app.ui2.BaseActivity
import app.util.ImageUtils
import app.util.KeyboardUtils
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.AnalyticsContext
import com.underline.booktracker.R

class ShareOverviewDialog constructor(
    activity: BaseActivity, analyticsContext: AnalyticsContext, view: View?,
    private val params: ShareParams, private val listener: ShareListener?
) : BaseDialog(activity, analyticsContext, R.style.full_screen_dialog) {
    /**
     * Counts drive visibility: a count of 0 hides its container, and any other value is shown as
     * text, e.g. quoteCount 3 shows "3".
     */
    class ShareParams constructor(val readCount: Int, val likeCount: Int, val quoteCount: Int, val noteCount: Int, val thumbnailUrl: String?)
    interface ShareListener {
        fun onDismissed()
        fun onShare()
        fun onPrivacy()
        fun onEdit()
    }

    private lateinit var binding: ShareOverviewBinding

    /**
     * The view argument is used only here, to hide the soft keyboard; a null view skips that step.
     */
    init {
        resizeToScreen()
        if (view != null) {
            KeyboardUtils.hideKeyboard(view)
        }
    }

    private fun onCloseClick(view: View) {
        if (listener != null) {
            listener.onDismissed()
        }
        dismiss()
    }

    private fun onBackdropClick(view: View) {
        if (listener != null) {
            listener.onDismissed()
        }
        dismiss()
    }

    private fun onShareClicked(view: View) {
        // Logging happens before the listener callback and dismiss, and the click is recorded
        // under getAnalytics().
        Analytics.getInstance().logClick(Analytics.ClickId.share_share, getAnalytics())
        listener?.onShare()
        dismiss()
    }

    private fun onEditClicked(view: View) {
        Analytics.getInstance().logClick(Analytics.ClickId.share_edit, getAnalytics())
        listener?.onEdit()
        dismiss()
    }

    private fun onPrivacyClicked(view: View) {
        Analytics.getInstance().logClick(Analytics.ClickId.share_privacy, getAnalytics())
        listener?.onPrivacy()
        dismiss()
    }

    /**
     * Every close path that calls dismiss goes through here, so the window stays up until the exit
     * animation finishes. Alpha is reset to 1 first so that alphaBy(-1) ends at exactly 0.
     */
    override fun dismiss() {
        val animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_out)
        getContentView().startAnimation(animation)
        getContentView().alpha = 1f
        getContentView().animate().alphaBy(-1f).setDuration(animation.duration).setInterpolator(animation.interpolator).setListener(object :
            Animator.AnimatorListener {

            // Calls the base dismiss rather than this override, which would restart the animation
            // instead of closing the window.
            override fun onAnimationEnd(animator: Animator) {
                super@ShareOverviewDialog.dismiss()
            }

            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        }).start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (listener != null) {
            listener.onDismissed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ShareOverviewBinding.inflate(LayoutInflater.from(getContext()))
        setContentView(binding.root)
        ImageUtils.loadImageWithPlaceholder(
            getUniqueName(),
            params.thumbnailUrl,
            false,
            R.drawable.placeholder_book,
            binding.thumbnail
        )
        // The mapping is fixed: readCount fills highlights, likeCount fills ideas, quoteCount
        // fills quotes and noteCount fills actions.
        binding.highlights.text = params.readCount.toString()
        binding.highlightsContainer.visibility = if (params.readCount == 0) View.GONE else View.VISIBLE
        binding.ideas.text = params.likeCount.toString()
        binding.ideasContainer.visibility = if (params.likeCount == 0) View.GONE else View.VISIBLE
        binding.quotes.text = params.quoteCount.toString()
        binding.quotesContainer.visibility = if (params.quoteCount == 0) View.GONE else View.VISIBLE
        binding.actions.text = params.noteCount.toString()
        binding.actionsContainer.visibility = if (params.noteCount == 0) View.GONE else View.VISIBLE
        binding.done.setOnClickListener { v: View -> onCloseClick(v) }
        // Only clicks on the content view that no child view consumes reach this handler.
        getContentView().setOnClickListener { v: View -> onBackdropClick(v) }
        binding.share.setOnClickListener { view: View -> onShareClicked(view) }
        binding.edit.setOnClickListener { view: View -> onEditClicked(view) }
        binding.privacy.setOnClickListener { view: View -> onPrivacyClicked(view) }
        // The fade reuses the slide animation's duration and interpolator, so both entry effects
        // start and finish together.
        val animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bottom_in)
        binding.dialog.startAnimation(animation)
        getContentView().alpha = 0f
        getContentView().animate().alphaBy(1f).setDuration(animation.duration).setInterpolator(animation.interpolator).start()
    }

    override fun getAnalyticsName(): String {
        return "share_overview"
    }

    override fun getDialogId(): String {
        return "share_overview"
    }

    companion object
}
