/*
 * Shows the onboarding question about the reader's main goal as four radio buttons in shuffled
 * order, and saves the choice on the session user. Each label string is tied to a fixed goal
 * index, so the stored index does not depend on where the label lands on screen. The start button
 * stays disabled until a checked button resolves to an index. Pressing it writes the user and
 * opens the next screen under request code 801, and an OK result from there closes this screen
 * with RESULT_OK too.
 */
package com.veldenex.activities.tracker.onboarding

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.binding.GoalsChooseBinding
import app.ui2.BaseActivity
import com.veldenex.core.analytics.Analytics
import com.underline.booktracker.R
import data.request.RequestManager
import app.util.ViewUtils

class ChooseGoalActivity : BaseActivity() {

    private lateinit var binding : GoalsChooseBinding
    /**
     * Goal index from the options map, 0 to 3, and -1 until a checked button resolves to a known
     * label.
     */
    private var selectedGoal : Int = -1

    override fun initViews() {
        binding = GoalsChooseBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun getScreenId() = "chooseGoals"

    override fun getAnalyticsScreenName(): String = "onboarding"

    override fun getWatchDogPrefix() = "ChooseGoalActivity"

    companion object launcher {

        fun createIntent(context: Context) = Intent(context, ChooseGoalActivity::class.java)

        fun createOptions(context: Context) = ActivityOptions.makeCustomAnimation(
            context, R.anim.screen_vertical_in, R.anim.screen_stay
        ).toBundle()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_horizontal_pop_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getMainApplication().sessionManager.user

        // The goals are offered in random order
        val options = mutableMapOf(
            getString(R.string.onboarding_goals_read_books) to 0,
            getString(R.string.onboarding_achieve_goals) to 1,
            getString(R.string.onboarding_organize_books) to 2,
            getString(R.string.onboarding_save_notes) to 3
        ).map { it.key to it.value }.shuffled().toMap()

        // toMap() keeps the shuffled order, so entries fill radio1 to radio4 in sequence; e.g. if
        // the organize-books label (index 2) comes first, radio1 shows it and checking radio1
        // later yields goal 2.
        options.entries.forEachIndexed { index, entry ->

            when (index) {
                0 -> binding.radio1.text = entry.key
                1 -> binding.radio2.text = entry.key
                2 -> binding.radio3.text = entry.key
                3 -> binding.radio4.text = entry.key
            }

        }

        binding.startButton.isEnabled = false
        binding.startButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                onContinueClicked()
            }
        })

        binding.radioGroup.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                // Maps the checked button's label back to its goal index through the same map that
                // filled the buttons; a label not found gives -1.
                R.id.radio1 -> selectedGoal = options[binding.radio1.text] ?: -1
                R.id.radio2 -> selectedGoal = options[binding.radio2.text] ?: -1
                R.id.radio3 -> selectedGoal = options[binding.radio3.text] ?: -1
                R.id.radio4 -> selectedGoal = options[binding.radio4.text] ?: -1
            }

            if (selectedGoal >= 0) {
                binding.startButton.isEnabled = true
            }

        }

    }

    fun onContinueClicked() {

        Analytics.getInstance().logClick(Analytics.ClickId.press_continue, analyticsContext)

        // With no session user the click only logs and stays here; otherwise the goal is set
        // before the write job is built, so the job carries the new value.
        val user = getMainApplication().sessionManager.user ?: return
        user.onboardingGoal = selectedGoal

        RequestManager.getInstance().submit(user.getWriteJob(watchDogName, this))

        startActivityForResult(
            SelectPastGoalActivity.createIntent(this),
            801,
            SelectGoalActivity.createTransitionBundle(this)
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for request 801 closes this screen; any other outcome leaves the user
        // here to choose again.
        if (resultCode != Activity.RESULT_OK) return

        when(requestCode) {
            801 -> finishWithResult()
        }

    }

    fun finishWithResult() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }


}
