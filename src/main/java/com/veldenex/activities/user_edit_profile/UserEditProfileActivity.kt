/*
 * Lets the signed-in user edit their display name, email, biography and gender, and saves any
 * change. onCreate fills the gender spinner and the fields from the session user. It reads binding
 * right after super.onCreate, so initViews must have inflated it by then. Save checks the email,
 * fills a duplicate of the user from the form and writes back only when it differs. The companion
 * builds the launch intent and a slide-in animation that the overridden finish reverses.
 */
package com.veldenex.activities.user_edit_profile

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.User
import com.veldenex.core.db.documents.inlined.Gender
import com.underline.booktracker.R
import app.binding.UserEditProfileBinding
import app.util.ShareUtils
import app.ui2.BaseActivity
import data.request.RequestManager

class UserEditProfileActivity : BaseActivity() {
    private lateinit var binding: UserEditProfileBinding

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onSaveClick(view: View) {
        saveProfile()
    }

    override fun getScreenId(): String = "edit_profile"
    override fun getWatchDogPrefix(): String = "edit_profile"

    private fun saveProfile() {
        // Skips saving if the activity is no longer alive.
        if (isAlive().not()) return

        val user: User = mainApplication.sessionManager.user ?: return

        val email = binding.userEmail.text.toString()
        // A non-empty result from ShareUtils.emailError marks the field and stops the save.
        val emailError = ShareUtils.emailError(this, email)
        if (!TextUtils.isEmpty(emailError)) {
            binding.userEmail.error = emailError
            return
        } else {
            binding.userEmail.error = null
        }

        // Spinner positions are mapped straight to Gender constants, so the genders array must
        // list them in enum order.
        val gender = Gender.values()[binding.spinner.selectedItemPosition]
        // Edit a copy so that unchanged profiles are not written back
        val newUser = DB.duplicate(user)

        newUser.run {
            setDisplayName(binding.userName.text.toString())
            setBiography(binding.userBiography.text.toString())
            // Gender.None is stored as an empty string rather than its name.
            setGender(if (gender == Gender.None) "" else gender.name)
            setEmail(email)
        }

        // The session user is changed and written only when the edited copy is not equal to it.
        // Otherwise the screen just closes.
        if (newUser != user) {
            user.run {
                setDisplayName(newUser.getDisplayName(this@UserEditProfileActivity))
                setBiography(newUser.biography)
                setGender(newUser.gender)
                setEmail(newUser.email)
            }
            // The write job is submitted to RequestManager, which runs it separately from this
            // screen.
            val job = user.getWriteJob(watchDogName, this)

            RequestManager.getInstance().submit(job)
        }

        finish()
    }

    private fun finishDelayed() {
        finish()
    }

    override fun initViews() {
        binding = UserEditProfileBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun finish() {
        super.finish()
        // Plays the vertical slide-out, mirroring the slide-in from createAnimationBundle.
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.genders,
            R.layout.present_spinner_gender
        )
        adapter.setDropDownViewResource(R.layout.item_spinner_gender)
        binding.spinner.adapter = adapter
        val user = mainApplication.sessionManager.user
        // Without a signed-in user there is nothing to edit
        if (user == null) {
            // Closes the screen after 100 ms on the main looper. The button listeners below are
            // never attached in this case.
            Handler(Looper.getMainLooper()).postDelayed({ finishDelayed() }, 100)
            return
        }
        val email: String?
        email = user.getEmail(mainApplication.getCurrentUser())

        val genderTxt = user.gender
        // A missing gender is parsed as an empty string.
        val gender = Gender.fromString(genderTxt ?: "")

        binding.userName.setText(user.getDisplayName(this))
        binding.userEmail.setText(email)
        // The email field is enabled only when DB.isDisplayNameOrEmailEmpty accepts the loaded
        // email.
        binding.userEmail.isEnabled = DB.isDisplayNameOrEmailEmpty(email)
        binding.userBiography.setText(user.biography)
        // Relies on the same enum-to-position order as saveProfile.
        binding.spinner.setSelection(gender.ordinal)
        binding.dismissButton.setOnClickListener { view: View -> onCancelClick(view) }
        binding.saveButton.setOnClickListener { view: View -> onSaveClick(view) }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, UserEditProfileActivity::class.java)
        }

        @JvmStatic
        fun createAnimationBundle(context: Context): Bundle {
            // The new screen slides in vertically while the current one stays in place.
            return ActivityOptions.makeCustomAnimation(
                context,
                R.anim.screen_vertical_in,
                R.anim.screen_stay
            ).toBundle()
        }
    }
}
