/*
 * Shows the onboarding intro, launches the goal chooser from the start button, and moves to the
 * main screen once the chooser returns successfully. A successful result only sets goalChosen.
 * onResume then consumes that flag and posts the switch to MainFragment on the main thread after a
 * short delay.
 */
package onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.binding.StartButtonBinding
import app.ui2.AnalyticsFragment
import app.util.ViewUtils.DebouncedClickListener
import com.veldenex.activities.tracker.onboarding.ChooseGoalActivity
import com.underline.booktracker.R
import main.ui.MainFragment

class IntroFragment : AnalyticsFragment() {

    // Navigation forward happens on resume once a goal was chosen

    override fun getFragmentName(): String = "IntroFragment"
    override fun getScreenName(): String = "intro"
    override fun getLayoutId(): Int = R.layout.fragment_onboarding_intro

    /**
     * Set only by a RESULT_OK goal-chooser result and cleared on the next resume, so each
     * successful choice triggers a single navigation.
     */
    private var goalChosen: Boolean = false

    fun startGoalChooser() {
        with(ChooseGoalActivity.launcher) {
            startActivityForResult(createIntent(requireContext()),
                REQUEST_GOAL_CHOSEN,
                createOptions(requireContext())
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results, like unmatched request codes below, leave the flag
        // unchanged.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_GOAL_CHOSEN -> {
                // The goal chooser finished successfully; navigate forward once back on this screen
                goalChosen = true
            }
        }

    }

    override fun onResume() {
        super.onResume()

        // We navigate forward when just back onto the intro screen
        if (goalChosen) {
            goalChosen = false
            scheduleNavigation()
        }
    }

    private fun scheduleNavigation() {
        // Runs 50 ms later instead of inside onResume. If mainActivity is null by then, nothing
        // happens.
        Handler(Looper.getMainLooper()).postDelayed(fun() {
            // Next: the main screen
            val activity = mainActivity ?: return
            activity.showScreen(MainFragment.newInstance(null), true)
        }, 50L)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binds the start button from the inflated view. requireView throws if the fragment has no
        // view yet.
        StartButtonBinding.bind(requireView()).apply {
            startButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    startGoalChooser()
                }
            })
        }
    }

    companion object {
        const val REQUEST_GOAL_CHOSEN = 801
    }

}
