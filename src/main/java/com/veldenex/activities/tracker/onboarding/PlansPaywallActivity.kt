/*
 * Onboarding version of the paywall screen. It inflates the trial layout, hands its views to the
 * fields PaywallActivity works with, and fills the subtitle with the user's yearly book goal and
 * the current year. It also reports the screen view as an Adjust event and uses the same
 * horizontal slide transitions as the other onboarding screens.
 */
package com.veldenex.activities.tracker.onboarding

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import app.binding.PaywallOnboardingTrialBinding
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.veldenex.activities.tracker.paywall.PaywallActivity
import com.veldenex.views.font.AssetFontTextView
import com.underline.booktracker.R
import java.util.Calendar
import java.util.GregorianCalendar

class PlansPaywallActivity : PaywallActivity() {

    /**
     * Set in initViews and read by setupBenefits, so setupBenefits must not run before initViews.
     */
    private lateinit var subtitle: AssetFontTextView

    override fun trackViewEvent() {
        Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_TOKEN"))
    }

    override fun getAnalyticsScreenName(): String = "onboarding"

    override fun setupBenefits() {

        val user = getMainApplication().sessionManager.user

        val year = GregorianCalendar().get(Calendar.YEAR)

        // Both tokens are replaced as plain text; e.g. booksPerYear of 12 turns %books into 12,
        // and %year becomes the device's current calendar year.
        subtitle.text = getString(R.string.onboarding_paywall_trial_goal_subtitle).replace("%books", "" + user.booksPerYear).replace("%year", "" + year)
        
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, PlansPaywallActivity::class.java)
        }

        fun createOptions(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(
                context, R.anim.screen_horizontal_in, R.anim.screen_stay
            ).toBundle()
        }

    }

    override fun initViews() {

        val binding = PaywallOnboardingTrialBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root

        subscribeButton = binding.subscribeButton
        termsAndConditions = binding.termsAndConditions
        privacyPolicy = binding.privacyPolicy
        plans = binding.plans
        cancelAnytime = binding.cancelAnytime
        dismissButton = binding.maybeLaterButton

        subtitle = binding.subtitle

    }

    override fun getScreenId() = "paywall_trial"

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_horizontal_pop_out)
    }

}
