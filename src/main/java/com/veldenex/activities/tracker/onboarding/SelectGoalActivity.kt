/*
 * An onboarding screen where the user picks a numeric goal by typing it or by dragging a slider,
 * with each input kept in step with the other. Subclasses react through onValueUpdated and
 * onNextClicked, and the start button's clicks are debounced. The screen slides in horizontally
 * through createTransitionBundle and pops out on finish. onCreate expects binding to be inflated
 * already by initViews, which it does not call itself.
 */
package com.veldenex.activities.tracker.onboarding

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import app.binding.OnboardingGoalBinding
import app.ui2.BaseActivity
import app.util.ViewUtils
import com.underline.booktracker.R

open class SelectGoalActivity : BaseActivity() {

    companion object transitionOptions {
        /**
         * Callers pass this bundle to startActivity so the new screen slides in while the current
         * one stays in place.
         */
        fun createTransitionBundle(context: Context): Bundle? {
            return ActivityOptions
                .makeCustomAnimation(
                    context,
                    R.anim.screen_horizontal_in,
                    R.anim.screen_stay
                )
                .toBundle()
        }
    }

    private var selectedGoal = 10
    /**
     * These bounds track the range that the text watcher last applied to the slider.
     */
    private var maxGoal = 100
    private var minGoal = 3

    protected lateinit var binding: OnboardingGoalBinding

    fun finishWithResult() {
        val data = Intent()
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun initViews() {
        binding = OnboardingGoalBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A RESULT_OK from request 801 closes this screen with RESULT_OK as well, with an
            // empty Intent.
            801 -> {
                finishWithResult()
            }
        }
    }

    // region Lifecycle

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish so that it replaces the default close
        // transition.
        overridePendingTransition(
            R.anim.screen_stay,
            R.anim.screen_horizontal_pop_out
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.editBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val newGoal = try {
                    s.toString().toInt()
                } catch (e: NumberFormatException) {
                    // Empty or non-numeric text leaves the goal and the slider unchanged.
                    return
                }

                selectedGoal = newGoal

                // For example, typing 200 into the range 3..100 gives 150..250, and then typing 20
                // gives -30, which is clamped to 0, so the range becomes 0..70.
                if (newGoal > maxGoal || newGoal < minGoal) {
                    // Re-center the slider range around the typed value
                    maxGoal = newGoal + 50
                    minGoal = newGoal - 50
                    if (minGoal <= 0) {
                        minGoal = 0
                    }

                    binding.slider.valueFrom = minGoal.toFloat()
                    binding.slider.valueTo = maxGoal.toFloat()
                }

                // This check, together with the text check in the slider listener, stops the text
                // box and the slider from updating each other in an endless loop.
                if (binding.slider.value != newGoal.toFloat())
                    binding.slider.value = newGoal.toFloat()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        binding.slider.addOnChangeListener { slider, value, fromUser ->
            selectedGoal = value.toInt()
            if (binding.editBox.text.toString() != "$selectedGoal")
                binding.editBox.setText("$selectedGoal")
            // Typed values reach this call too, because the watcher moves the slider, which fires
            // this listener.
            onValueUpdated()
        }
        binding.startButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                onNextClicked()
            }
        })
    }


    protected open fun onValueUpdated() {

    }

    protected open fun onNextClicked() {

    }

    // endregion

    override fun getWatchDogPrefix(): String {
        return "SelectGoalActivity"
    }

    override fun getScreenId(): String {
        return "goals"
    }

    override fun getAnalyticsScreenName(): String {
        return "onboarding"
    }
}
