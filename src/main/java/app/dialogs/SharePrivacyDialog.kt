/*
 * Shows a full-screen sheet where the user switches an item between public and private sharing.
 * The caller's string resources fill the title and the two status lines, initiallyPublic sets the
 * switch, and showPrimaryAction chooses between a done button and a close icon. Each switch tap
 * logs the new state and animates the status area through a morph driven by two opposing 300 ms
 * animators, and each cancels the other before starting. The close icon, done button and
 * background taps all go through the overridden dismiss, which reports the final switch state to
 * the listener and closes only after a slide and fade out.
 */
package app.dialogs

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import app.binding.VitalPrivacyDialogBinding
import app.ui2.BaseActivity
import app.util.KeyboardUtils
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.AnalyticsContext
import com.underline.booktracker.R

class SharePrivacyDialog(
    activity: BaseActivity,
    analyticsContext: AnalyticsContext,
    view: View?,
    private val titleRes: Int,
    private val summaryRes: Int,
    private val noteRes: Int,
    private val initiallyPublic: Boolean,
    private val showPrimaryAction: Boolean,
    private val listener: ShareChangeListener?
) : BaseDialog(activity, analyticsContext, R.style.full_screen_dialog) {

    /**
     * showAnimator runs from 0 to 1 and hideAnimator from 1 to 0; both feed the same morph call,
     * so hiding plays the morph in reverse.
     */
    private val showAnimator: ValueAnimator
    private val hideAnimator: ValueAnimator

    private lateinit var binding: VitalPrivacyDialogBinding

    /**
     * Called from dismiss with the switch state at that moment, where true means public.
     */
    interface ShareChangeListener {
        fun onShareChanged(isPublic: Boolean)
    }

    /**
     * Both update callbacks read binding, which is only set in onCreate, so neither animator may
     * be started before the content is created.
     */
    init {
        showAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                this@SharePrivacyDialog.onShowAnimationUpdate(this@SharePrivacyDialog, it)
            }
            duration = 300L
        }
        hideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                this@SharePrivacyDialog.onHideAnimationUpdate(this@SharePrivacyDialog, it)
            }
            duration = 300L
        }
        resizeToScreen()
        if (view != null) {
            KeyboardUtils.hideKeyboard(view)
        }
    }

    /**
     * Cancelling a running show first keeps two animators from driving the morph at once; the hide
     * then starts again from 1 wherever the show had stopped.
     */
    private fun animateHide() {
        if (showAnimator.isRunning) {
            showAnimator.cancel()
        }
        hideAnimator.start()
    }

    // Shows the public or private status text, either directly or through the morph animation
    private fun updateToggleState(animate: Boolean) {
        // Checked means public; without animation the matching status line is made visible at
        // once, with animation the morph does the switch, and the label and colour change
        // immediately in both cases.
        if (binding.accessCheck.isChecked) {
            if (!animate) {
                binding.statusPrivate.setVisibility(View.INVISIBLE)
                binding.statusPublic.setVisibility(View.VISIBLE)
            } else {
                animateHide()
            }
            binding.accessText.setText(R.string.access_public)
            // The hex literal exceeds Int range and is typed as Long, so toInt keeps the same 32
            // ARGB bits as a negative Int.
            binding.accessText.setTextColor(0xff9dcb47.toInt())
        } else {
            if (!animate) {
                binding.statusPrivate.setVisibility(View.VISIBLE)
                binding.statusPublic.setVisibility(View.INVISIBLE)
            } else {
                animateShow()
            }
            binding.accessText.setText(R.string.access_private)
            binding.accessText.setTextColor(0xff8592a3.toInt())
        }
    }

    private fun onShowAnimationUpdate(dialog: SharePrivacyDialog, animator: ValueAnimator) {
        // Ignores frames that arrive after the dialog has stopped showing, for example when an
        // animator is still running during dismissal.
        if (!dialog.isShowing) {
            return
        }
        if (dialog.binding.statusMorpher == null) {
            return
        }
        val value = animator.animatedValue as Float
        dialog.binding.statusMorpher.morph(
            0,
            1,
            value
        )
    }

    private fun onHideAnimationUpdate(dialog: SharePrivacyDialog, animator: ValueAnimator) {
        if (!dialog.isShowing) {
            return
        }
        if (dialog.binding.statusMorpher == null) {
            return
        }
        val value = animator.animatedValue as Float
        dialog.binding.statusMorpher.morph(
            0,
            1,
            value
        )
    }

    /**
     * Slides the sheet in while fading the whole content view from alpha 0 to 1, using the same
     * duration and interpolator so both effects finish together.
     */
    private fun playEntranceAnimation() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_in)
        binding.dialog.startAnimation(animation)
        contentView.setAlpha(0f)
        contentView.animate().alphaBy(1f).setDuration(animation.duration).setInterpolator(
            animation.interpolator
        ).start()
    }

    /**
     * The switch is flipped here and logged by its new value: a private switch that is tapped
     * becomes checked and logs share_change_to_public.
     */
    private fun onShareToggleClick(dialog: SharePrivacyDialog, view: View) {
        val accessCheck = dialog.binding.accessCheck
        accessCheck.setChecked(!dialog.binding.accessCheck.isChecked)
        if (dialog.binding.accessCheck.isChecked) {
            Analytics.getInstance().logClick(
                Analytics.ClickId.share_change_to_public,
                dialog.analytics
            )
        } else {
            Analytics.getInstance().logClick(
                Analytics.ClickId.share_change_to_private,
                dialog.analytics
            )
        }
        dialog.updateToggleState(true)
    }

    private fun onCancelClick(dialog: SharePrivacyDialog, view: View) {
        Analytics.getInstance().logClick(Analytics.ClickId.privacy_cancel, dialog.analytics)
        dialog.dismiss()
    }

    private fun onCloseClick(dialog: SharePrivacyDialog, view: View) {
        Analytics.getInstance().logClick(Analytics.ClickId.privacy_cancel, dialog.analytics)
        dialog.dismiss()
    }

    /**
     * Background taps close without logging, unlike the close icon and done button.
     */
    private fun onBackgroundClick(dialog: SharePrivacyDialog, view: View) {
        dialog.dismiss()
    }

    private fun animateShow() {
        if (hideAnimator.isRunning) {
            hideAnimator.cancel()
        }
        showAnimator.start()
    }

    override fun dismiss() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_out)
        // The listener is told the state as soon as dismissal begins, before the exit animation
        // plays.
        listener?.onShareChanged(binding.accessCheck.isChecked)
        contentView.startAnimation(animation)
        // Alpha is reset to 1 so that alphaBy(-1) ends at 0 even if the entrance fade had not
        // finished.
        contentView.setAlpha(1f)
        // The dialog is only really dismissed once the fade-out has finished
        contentView.animate().alphaBy(-1f).setDuration(animation.duration).setInterpolator(
            animation.interpolator
        ).setListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Calls BaseDialog's dismiss directly; a plain dismiss() here would re-enter this
                // override and start the exit animation again.
                super@SharePrivacyDialog.dismiss()
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        }).start()
    }

    override fun getAnalyticsName(): String = "share_privacy"

    override fun getDialogId(): String = "share_privacy"

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_vital_privacy, null)
        binding = VitalPrivacyDialogBinding.bind(view)
        setContentView(view)
        binding.item.setText(titleRes)
        binding.statusPublic.setText(summaryRes)
        binding.statusPrivate.setText(noteRes)

        binding.accessCheck.setOnClickListener {
            onShareToggleClick(this@SharePrivacyDialog, it)
        }
        // Set in code after the click listener is attached, so the initial state triggers no
        // logging; clicks alone invoke that listener.
        binding.accessCheck.setChecked(initiallyPublic)

        binding.closeIcon.setOnClickListener {
            onCancelClick(this@SharePrivacyDialog, it)
        }
        // Exactly one of the two is shown: showPrimaryAction true shows the done button, false
        // shows the close icon.
        binding.closeIcon.setVisibility(if (showPrimaryAction) View.GONE else View.VISIBLE)

        binding.doneButton.setOnClickListener {
            onCloseClick(this@SharePrivacyDialog, it)
        }
        binding.doneButton.setVisibility(if (showPrimaryAction) View.VISIBLE else View.GONE)

        contentView.setOnClickListener {
            onBackgroundClick(this@SharePrivacyDialog, it)
        }
        // The initial state is applied without the morph, so the status text is already correct
        // before the entrance animation runs.
        updateToggleState(false)
        playEntranceAnimation()
    }

    companion object
}
