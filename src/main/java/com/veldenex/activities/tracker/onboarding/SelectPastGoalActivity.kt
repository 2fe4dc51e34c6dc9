/*
 * Asks how many books the user read last year using the shared goal slider, stores that on the
 * session user as previousBooksPerYear, and opens the future-goal screen. The future-goal screen
 * then uses this count to seed its own slider. onCreate puts the current year into the title and
 * restores a stored count only when it is positive.
 */
package com.veldenex.activities.tracker.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.veldenex.core.analytics.Analytics
import com.underline.booktracker.R
import data.request.RequestManager
import java.util.Calendar
import java.util.GregorianCalendar

class SelectPastGoalActivity : SelectGoalActivity() {
    override fun onNextClicked() {
        Analytics.getInstance()
            .logClick(Analytics.ClickId.press_continue, analyticsContext)
        val user = mainApplication.sessionManager.user ?: return
        // The slider value is truncated to an integer, so 12.7 is stored as 12.
        user.previousBooksPerYear = binding.goalSlider.value.toInt()
        RequestManager.getInstance().submit(user.getWriteJob(watchDogName, this))
        val intent = SelectFutureGoalActivity.Navigator.createIntent(this)
        // Uses request code 801 and the base class's createTransitionBundle for the forward
        // animation.
        startActivityForResult(
            intent,
            801,
            createTransitionBundle(this)
        )
    }

    companion object Navigator {
        fun createIntent(context: Context): Intent {
            return Intent(context, SelectPastGoalActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val now = GregorianCalendar()
        val year = now.get(Calendar.YEAR)
        binding.titleText.text =
            getString(R.string.onboarding_past_goal_title).replace(
                "%year", "" + year
            )
        mainApplication.sessionManager.user?.let {
            // A stored count of zero or less leaves the slider at its layout default.
            if (it.previousBooksPerYear > 0) binding.goalSlider.value =
                it.previousBooksPerYear.toFloat()
        }
        binding.valueText.setText("${binding.goalSlider.value.toInt()}")
    }
}
