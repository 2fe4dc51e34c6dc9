/*
 * Asks the user to pick one of three reading habits, stores it on the session user as index 0–2
 * and then opens book selection. onCreate checks the radio button that matches the stored habit
 * and enables Continue only when a habit is already set. Later radio changes update selectedHabit
 * and enable the button. saveAndContinue writes the user and starts book selection with request
 * code 786. When that returns RESULT_OK, onActivityResult passes the same data on as this screen's
 * result and closes, so the chosen book travels back up the chain.
 */
package com.veldenex.activities.tracker.onboarding

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import app.binding.OnboardingNotificationBinding
import app.ui2.BaseActivity
import app.util.ViewUtils
import com.veldenex.activities.vital_create.SelectVitalActivity
import com.veldenex.core.analytics.Analytics
import com.underline.booktracker.R
import data.request.RequestManager

class SelectNotificationActivity : BaseActivity() {

    companion object Navigator {
        fun createIntent(context: Context): Intent {
            return Intent(context, SelectNotificationActivity::class.java)
        }

        /**
         * The new screen slides in horizontally while the calling screen stays where it is. finish
         * reverses this with the pop-out animation.
         */
        fun createTransitionOptions(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(
                context, R.anim.screen_horizontal_in, R.anim.screen_stay
            ).toBundle()
        }
    }

    private lateinit var binding: OnboardingNotificationBinding
    /**
     * -1 means no habit has been chosen, and Continue stays disabled while the value is negative.
     */
    private var selectedHabit = -1

    private fun onReadingHabitChecked(radioGroup: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.radio1 -> {
                selectedHabit = 0
            }

            R.id.radio2 -> {
                selectedHabit = 1
            }

            R.id.radio3 -> {
                selectedHabit = 2
            }
        }
        // This only ever enables the button. A checked id outside the three known radios leaves
        // the earlier selection in place.
        if (selectedHabit >= 0) {
            binding.startButton.isEnabled = true
        }
    }

    override fun initViews() {
        binding = OnboardingNotificationBinding.inflate(LayoutInflater.from(this))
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
        return "notifications"
    }

    override fun getWatchDogPrefix(): String {
        return "SelectNotificationActivity"
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            786 -> {
                // A cancelled or failed book selection leaves this screen open so the user can try
                // again.
                if (resultCode != RESULT_OK) {
                    return
                }
                SelectVitalActivity.getVital(data)
                // The intent from the book screen is forwarded unchanged to whoever started this
                // screen.
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainApplication.sessionManager.user?.let {
            // The stored habit is copied as it is. A value of -1 leaves every radio unchecked and
            // Continue disabled.
            val habit = it.readingHabbit
            selectedHabit = habit
            when (habit) {
                0 -> binding.radio1.isChecked = true
                1 -> binding.radio2.isChecked = true
                2 -> binding.radio3.isChecked = true
            }
        }

        binding.startButton.isEnabled = selectedHabit >= 0
        // Continue goes through ViewUtils' debounced listener rather than a plain click handler.
        binding.startButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                saveAndContinue()
            }
        })
        binding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            onReadingHabitChecked(group, checkedId)
        }
    }

    fun saveAndContinue() {
        // Unlike the goal screens, this returns before logging, so with no session user the click
        // is not recorded.
        val user = mainApplication.sessionManager.user ?: return
        Analytics.getInstance()
            .logClick(Analytics.ClickId.press_continue, analyticsContext)
        user.readingHabbit = selectedHabit
        // The write job is submitted and navigation goes ahead straight away without waiting for
        // the write to finish.
        RequestManager.getInstance().submit(user.getWriteJob(watchDogName, this))

        val intent = SelectBookActivity.launcher.createIntent(this)
        startActivityForResult(
            intent,
            786,
            SelectBookActivity.launcher.createOptions(this)
        )
    }

}
