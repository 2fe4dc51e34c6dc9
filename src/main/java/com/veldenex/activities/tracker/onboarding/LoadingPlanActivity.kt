/*
 * Presents a three-line reading plan built from the user's earlier onboarding answers and reveals
 * it step by step. The first line shows at once, while the other lines and their separators fade
 * in through a chain of animation end callbacks. The start button fades in only when the animation
 * view finishes. Continue opens the paywall under request code 802, and whatever the paywall
 * returns leads on to the notification screen under 801, whose OK result closes this screen with
 * RESULT_OK.
 */
package com.veldenex.activities.tracker.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.binding.OnboardingLoadingPlanBinding
import app.ui2.BaseActivity
import com.veldenex.core.analytics.Analytics
import com.underline.booktracker.R
import app.util.ViewUtils
import java.util.Calendar
import java.util.GregorianCalendar

class LoadingPlanActivity : BaseActivity() {

    private var selectedGoal = -1
    private lateinit var binding : OnboardingLoadingPlanBinding

    companion object launcher {

        fun createIntent(context: Context) = Intent(context, LoadingPlanActivity::class.java)

        fun createOptions(context: Context) = ActivityOptions.makeCustomAnimation(
            context, R.anim.screen_horizontal_in, R.anim.screen_stay
        ).toBundle()
    }

    override fun initViews() {
        binding = OnboardingLoadingPlanBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun getScreenId() = "loadingPlan"

    override fun getAnalyticsScreenName(): String = "onboarding"

    override fun getWatchDogPrefix() = "LoadingPlanActivity"

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_horizontal_pop_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The user fields below are read without a null check, so this screen expects a session
        // user to exist when it is created.
        val user = getMainApplication().sessionManager.user

        var getMinutesPerDay = getString(R.string.book_profile_session_minutes)

        val year = GregorianCalendar().get(Calendar.YEAR)

        binding.feature1.text = getString(R.string.loading_plan_feature_goal_1).replace(
            "%books", "" + user.previousBooksPerYear
        )

        val minutesPerDay = user.minutesPerDay.toString()

        // Turns the answer bucket into a phrase, e.g. 2 fills reading_between with 30 and 59; any
        // value outside 0 to 3 falls back to the user's minutesPerDay followed by the
        // getMinutesPerDay text.
        val dailyReadingTime = when (user.dailyReadingTime) {
            0 -> getString(R.string.reading_less_than).replace(
                "%time", "15"
            )
            1 -> getString(R.string.reading_between)
                .replace("%startTime", "15").replace("%endTime", "29")
            2 -> getString(R.string.reading_between)
                .replace("%startTime", "30").replace("%endTime", "59")
            3 -> getString(R.string.reading_more_than)
                .replace("%time", "60")
            else -> minutesPerDay + getMinutesPerDay
        }

        // Placeholders are swapped with plain String.replace, so the string resources must hold
        // the literal tokens %time, %books and %year rather than format specifiers.
        binding.feature2.text = getString(R.string.loading_plan_feature_2).replace("%time", dailyReadingTime)
        binding.feature3.text = getString(R.string.loading_plan_feature_goal_3).replace(
            "%books", "" + user.booksPerYear
        ).replace("%year", "" + year)

        // Everything except the first feature line and the animation view starts invisible, so the
        // chains below can reveal it.
        binding.startButton.alpha = 0f
        binding.feature2.alpha = 0f
        binding.feature3.alpha = 0f
        binding.separator1.alpha = 0f
        binding.separator2.alpha = 0f

        // The plan's features fade in one after another
        binding.separator1.animate().alpha(1f).setDuration(1000).setListener(
            object : AnimatorListenerAdapter() {
                // Each step starts in the previous step's end callback: separator1 for 1000 ms,
                // feature2 for 500 ms, separator2 for 1000 ms, then feature3 for 500 ms, about
                // three seconds in all.
                override fun onAnimationEnd(animation: Animator) {

                    binding.feature2
                        .animate().alpha(1f).setDuration(500).setListener(

                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {

                                binding.separator2.animate().alpha(1f).setDuration(1000).setListener(

                                    object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator) {

                                            binding.feature3.animate().alpha(1f).setDuration(500)

                                        }
                                    }

                                )

                            }
                        }

                    )

                }
            }
        )

        // The start button's fade depends on the animation view rather than on the feature chain,
        // so it may appear before or after the third line.
        binding.animationView.addAnimatorListener(
            object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    binding
                        .startButton.animate().alpha(1f).setDuration(500)
                }

                override fun onAnimationCancel(p0: Animator?) { }
                override fun onAnimationRepeat(p0: Animator?) { }
                override fun onAnimationStart(p0: Animator?) { }

            }
        )

        binding.startButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                onContinueClicked()
            }
        })

    }

    fun onContinueClicked() {
        Analytics.getInstance().logClick(Analytics.ClickId.press_continue, analyticsContext)
        openPaywall()
    }

    /**
     * Request code 802 marks the paywall, so onActivityResult can tell its return apart from the
     * notification screen's.
     */
    fun openPaywall() {
        startActivityForResult(
            PlansPaywallActivity.createIntent(this),
            802,
            PlansPaywallActivity.createOptions(this)
        )
    }

    private fun openNotificationSettings() {
        startActivityForResult(
            SelectNotificationActivity.createIntent(this),
            801,
            SelectNotificationActivity.createTransitionOptions(this)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            801 -> {
                // Only this branch checks RESULT_OK; a cancelled notification screen leaves the
                // user on the plan.
                if (resultCode != Activity.RESULT_OK) return
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
            // The paywall's result code is not checked, so closing it in any way still moves on to
            // notification settings.
            802 -> {
                openNotificationSettings()
            }
        }

    }

}
