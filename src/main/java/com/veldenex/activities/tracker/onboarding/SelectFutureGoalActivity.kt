/*
 * Lets the user set this year's book goal on the shared goal slider, works out a daily minutes
 * goal from it, saves both on the session user and opens the reading-time screen. onCreate puts
 * the current year into the title and picks a starting slider value from the stored goal or from
 * last year's count. onValueUpdated rewrites the minutes caption whenever the slider changes.
 * onNextClicked writes the user and starts the next screen with request code 801.
 */
package com.veldenex.activities.tracker.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.documents.User
import com.underline.booktracker.R
import data.request.RequestManager
import java.util.Calendar
import java.util.GregorianCalendar

class SelectFutureGoalActivity : SelectGoalActivity() {
    override fun onNextClicked() {
        Analytics.getInstance()
            .logClick(Analytics.ClickId.press_continue, analyticsContext)
        // The click is logged before this check, so with no session user a tap is still counted
        // but nothing is saved and no screen opens.
        val user = mainApplication.sessionManager.user ?: return
        user.booksPerYear = binding.goalSlider.value.toInt()
        // Runs after booksPerYear is set, so the minutes goal comes from the new slider value
        // rather than the old one.
        user.minutesPerDay = User.calculateMinuteGoal(user.booksPerYear).toInt()
        RequestManager.getInstance().submit(user.getWriteJob(watchDogName, this))
        val intent = SelectReadingTimeActivity.Navigator.createIntent(this)
        startActivityForResult(
            intent,
            801,
            SelectReadingTimeActivity.Navigator.createTransitionOptions(this)
        )
    }

    override fun onValueUpdated() {
        val minutesDailyHeader = getString(R.string.onboarding_book_goals_subtitle)
        // Two-level template: the minutes figure fills %minutes in the inner string, and that
        // whole string then fills %minutesDaily in the header.
        val minutesDailyText =
            getString(R.string.onboarding_book_goals_minutes_daily).replace(
                "%minutes", "" + User.calculateMinuteGoal(binding.goalSlider.value.toInt())
            )
        binding.minutesText.text =
            minutesDailyHeader.replace("%minutesDaily", minutesDailyText)
        binding.minutesText.visibility = View.VISIBLE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val now = GregorianCalendar()
        val year = now.get(Calendar.YEAR)
        binding.titleText.text =
            getString(R.string.onboarding_future_goal_title).replace(
                "%year", "" + year
            )
        // The stored goal is kept only when it is positive and above last year's count. For
        // example, previous 10 and current 8 gives a slider value of 15.
        mainApplication.sessionManager.user?.let {
            // default to previous year by 50%
            if (it.booksPerYear > 0 && it.booksPerYear > it.previousBooksPerYear) {
                binding.goalSlider.value = it.booksPerYear.toFloat()
            } else {
                binding.goalSlider.value = (it.previousBooksPerYear * 1.5f)
            }
        }
        // The value is truncated toward zero, so a seed of 7 × 1.5 = 10.5 shows as "10".
        binding.valueText.setText("${binding.goalSlider.value.toInt()}")
    }

    companion object Navigator {
        fun createIntent(context: Context): Intent {
            return Intent(context, SelectFutureGoalActivity::class.java)
        }
    }
}
