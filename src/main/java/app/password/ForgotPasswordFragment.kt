package app.password

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.ui2.AnalyticsFragment
import app.util.ShareUtils
import app.util.ViewUtils
import com.google.firebase.auth.FirebaseAuth
import com.underline.booktracker.R

/**
 * Shown over the login screen: asks for the account's email and has Firebase send the
 * password-reset email to it. On success the user is told to check the mail and goes back to the
 * login.
 */
class ForgotPasswordFragment : AnalyticsFragment() {

    override fun getScreenName(): String = "login/password/forgot"
    override fun getLayoutId() = R.layout.screen_forgot_password
    override fun getFragmentName() = "ScreenForgotPassword"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (wasHidden())
            return

        val email = requireView().findViewById<EditText>(R.id.email)

        requireView().findViewById<View>(R.id.dismiss).setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                hostActivity?.popFragments()
            }
        })

        requireView().findViewById<View>(R.id.reset_password).setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                val activity = hostActivity ?: return
                val address = email.text.toString()
                val error = ShareUtils.emailError(activity, address)
                email.error = error
                if (error != null) return

                activity.setWorkingVisible(true)
                FirebaseAuth.getInstance().sendPasswordResetEmail(address).addOnCompleteListener { task ->
                    if (!activity.isAlive()) return@addOnCompleteListener
                    activity.setWorkingVisible(false)
                    if (task.isSuccessful) {
                        Toast.makeText(activity, R.string.check_your_email, Toast.LENGTH_LONG).show()
                        activity.popFragments()
                    } else {
                        task.exception?.message?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
                    }
                }
            }
        })
    }

    companion object {
        fun newInstance() = ForgotPasswordFragment()
    }
}
