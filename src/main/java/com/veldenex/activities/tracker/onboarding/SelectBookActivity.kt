/*
 * Onboarding screen that reuses SelectVitalActivity's book selection with its own layout,
 * analytics names and slide transitions, and marks the collection it works on as currently being
 * read.
 */
package com.veldenex.activities.tracker.onboarding

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import app.binding.OnboardingBooksBinding
import com.veldenex.activities.vital_create.SelectVitalActivity
import com.veldenex.core.db.documents.Vital
import com.underline.booktracker.R

class SelectBookActivity : SelectVitalActivity() {

    private lateinit var binding: OnboardingBooksBinding

    override fun initViews() {
        binding = OnboardingBooksBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    companion object launcher {

        fun createIntent(context: Context): Intent {
            return Intent(context, SelectBookActivity::class.java)
        }

        fun createOptions(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(
                context, R.anim.screen_horizontal_in, R.anim.screen_stay
            ).toBundle()
        }

    }

    override fun finish() {
        super.finish()
        // Replaces the default closing animation, so the screen below holds still while this one
        // slides out, mirroring the entry set up in createOptions.
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_horizontal_pop_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, so anything the base class reads during its own onCreate still
        // sees the earlier value.
        bookCollectionStatus = Vital.Status.reading.name

    }

    override fun getScreenId() = "books"

    override fun getWatchDogPrefix() = "SelectBookActivity"

    override fun getAnalyticsScreenName(): String = "onboarding"

}
