/*
 * Asks how long the user reads each day, offering four ranges, and stores the chosen index 0–3 on
 * the session user. It then opens either the plan-loading screen or the notification screen.
 * onCreate builds the four labels by filling string templates with fixed minute bounds, and
 * Continue stays disabled until a radio is checked. saveAndContinue writes the user, skips the
 * offerings request when the country is blocked, and otherwise branches on whether RevenueCat
 * offerings load. Any result from the screen it started with code 801 makes this screen finish
 * with RESULT_OK and an empty intent.
 */
package com.veldenex.activities.tracker.onboarding

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import app.binding.OnboardingReadingTimeBinding
import app.ui2.BaseActivity
import app.util.ViewUtils
import com.veldenex.core.analytics.Analytics
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.underline.booktracker.R
import data.request.RequestManager

class SelectReadingTimeActivity : BaseActivity() {

    companion object Navigator {
        fun createIntent(context: Context): Intent {
            return Intent(context, SelectReadingTimeActivity::class.java)
        }

        fun createTransitionOptions(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(
                context, R.anim.screen_horizontal_in, R.anim.screen_stay
            ).toBundle()
        }
    }

    private lateinit var binding: OnboardingReadingTimeBinding
    /**
     * Holds -1 until a radio is checked. Unlike the notification screen, it is not restored from
     * the stored user value.
     */
    private var selectedReadingTime = -1

    private fun onReadingTimeChecked(radioGroup: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.radio1 -> {
                selectedReadingTime = 0
            }

            R.id.radio2 -> {
                selectedReadingTime = 1
            }

            R.id.radio3 -> {
                selectedReadingTime = 2
            }

            R.id.radio4 -> {
                selectedReadingTime = 3
            }
        }
        // This only enables the button, and an unrecognised id keeps the previous index.
        if (selectedReadingTime >= 0) {
            binding.startButton.isEnabled = true
        }
    }

    override fun initViews() {
        binding = OnboardingReadingTimeBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_horizontal_pop_out)
    }

    override fun getAnalyticsScreenName(): String? {
        return "onboarding"
    }

    override fun getScreenId(): String? {
        return "dailyReading"
    }

    override fun getWatchDogPrefix(): String {
        return "SelectReadingTimeActivity"
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // resultCode is not checked, so even a cancel or back press on the next screen closes
            // this one as well.
            801 -> {
                // A new empty intent is returned, so any data the next screen sent back is not
                // passed further up.
                val goBackIntent = Intent()
                setResult(RESULT_OK, goBackIntent)
                finish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The labels map to stored indexes: radio1 is under 15 minutes (0), radio2 is 15–29 (1),
        // radio3 is 30–59 (2) and radio4 is 60 or more (3).
        binding.radio1.text = getString(R.string.reading_less_than).replace("%time", "15")
        binding.radio2.text = getString(R.string.reading_between).replace("%startTime", "15").replace("%endTime", "29")
        binding.radio3.text = getString(R.string.reading_between).replace("%startTime", "30").replace("%endTime", "59")
        binding.radio4.text = getString(R.string.reading_more_than).replace("%time", "60")
        // Nothing is preselected, so the user must pick a range on every visit.
        binding.startButton.isEnabled = false
        binding.startButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                saveAndContinue()
            }
        })
        binding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onReadingTimeChecked(group, checkedId)
        }
    }

    fun saveAndContinue() {
        val user = mainApplication.sessionManager.user ?: return
        Analytics.getInstance()
            .logClick(Analytics.ClickId.press_continue, analyticsContext)
        // Stores the index 0–3, not a number of minutes. If it is reached while still -1, -1 is
        // written.
        user.dailyReadingTime = selectedReadingTime
        RequestManager.getInstance().submit(user.getWriteJob(watchDogName, this))
        // Where the paywall is blocked, the plans are skipped.
        if (userSettings.isCountryBlocked(this)) {
            // Blocked countries go straight to notifications with the same request code 801, so
            // the result handling above still applies.
            val intent = SelectNotificationActivity.Navigator.createIntent(this)
            startActivityForResult(
                intent,
                801, SelectNotificationActivity.Navigator.createTransitionOptions(
                    this
                )
            )
        } else {
            // go to the plan screen once offerings load, to notifications if they fail
            val purchases = Purchases.sharedInstance
            // getOfferingsWith takes an error callback first and a success callback second. Either
            // way, navigation waits for the network answer, and the loaded offerings themselves
            // are not read here.
            purchases.getOfferingsWith({ error ->
                val intent = SelectNotificationActivity.Navigator.createIntent(this)
                startActivityForResult(
                    intent,
                    801, SelectNotificationActivity.Navigator.createTransitionOptions(
                        this
                    )
                )
            }, {
                // Success opens the plan-loading screen, also with code 801.
                val intent = LoadingPlanActivity.launcher.createIntent(this)
                startActivityForResult(
                    intent,
                    801,
                    LoadingPlanActivity.launcher.createOptions(this)
                )
            })
        }
    }


}
