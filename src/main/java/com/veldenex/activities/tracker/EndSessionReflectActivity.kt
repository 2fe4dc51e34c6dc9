/*
 * Shows a reflection screen after a reading session, where the user types a note and picks a
 * feeling, then hands both back to the caller as the activity result. The feeling starts as
 * "awesome" and follows the picker's listener. The done button packs the text and the feeling name
 * into the result intent, logs an Adjust event and records one session use with PaywallManager
 * before finishing.
 */
package com.veldenex.activities.tracker

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.binding.EndSessionReflectBinding
import app.review.ReviewManager
import app.ui2.BaseActivity
import app.util.ViewUtils.DebouncedClickListener
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.veldenex.views.ViewFeelings
import com.underline.booktracker.R
import paywall.PaywallManager

class EndSessionReflectActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, EndSessionReflectActivity::class.java)
        }

        /**
         * Options bundle for startActivity that slides this screen in vertically while the
         * caller's screen stays in place.
         */
        fun makeOpenAnimation(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(
                context,
                R.anim.screen_vertical_in,
                R.anim.screen_stay
            ).toBundle()
        }
    }

    private lateinit var binding: EndSessionReflectBinding
    /**
     * Given a default in onCreate before any click can happen, so finishWithResult can rely on it
     * being non-null.
     */
    private var selectedFeeling: ViewFeelings.Feeling? = null

    override fun initViews() {
        binding = EndSessionReflectBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReviewManager.get(mainApplication).requestReviewInfo()

        selectedFeeling = ViewFeelings.Feeling(ViewFeelings.FeelingType.awesome, this)
        binding.feelingPicker.setDefaultFeeling(selectedFeeling!!)
        binding.feelingPicker.setListener(object : ViewFeelings.FeelingListener { override fun onFeelingSelected(feeling: ViewFeelings.Feeling) {
                selectedFeeling = feeling
            } })

        binding.doneButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                binding.content.clearFocus()
                finishWithResult()
            }
        })
    }

    private fun finishWithResult() {
        val intent =
            Intent()
        // Callers read the results under the keys "ret_text" and "ret_feeling"; the feeling is
        // sent as its type name.
        intent.putExtra("ret_text", binding.content.text.toString())
        intent.putExtra("ret_feeling", selectedFeeling!!.type!!.name)
        Adjust.trackEvent(AdjustEvent("hti2i3"))
        PaywallManager.getInstance(applicationContext)
            .recordUsage(PaywallManager.Feature.session)
        // The result is set before finish so that it reaches the caller with RESULT_OK.
        setResult(RESULT_OK, intent)
        finish()
    }

    fun getAnalyticsCategory(): String = "book"

    override fun getScreenId(): String = "popup_reflect"

    override fun getAnalyticsTag(): String? = null

    override fun getWatchDogPrefix(): String = "EndSessionReflectActivity"
}
