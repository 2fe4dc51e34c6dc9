/*
 * Welcome screen offering account creation, email login and anonymous exploration, and optionally
 * firing one of them on its own from an action stored in the fragment arguments. The email paths
 * hand off to startLogin with a LoginMode. The anonymous path signs in with FirebaseAuth, passes
 * the user to mainApplication.handleLogin, waits for the session manager to be ready, and then
 * starts onboarding or opens the main screen. The same navigation runs when an OK result arrives
 * for request code 796. Later callbacks check attachment or the host activity first, because the
 * fragment may be gone when they fire.
 */
package app.welcome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import app.binding.AuthOptionsBinding
import spans.MarkerSpan
import app.ui2.AnalyticsFragment
import app.util.ViewUtils
import com.veldenex.activities.common.onboarding.Onboarding
import com.veldenex.activities.login.LoginActivity
import com.veldenex.core.analytics.Analytics
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.underline.booktracker.R
import main.ui.MainFragment

class WelcomeFragment : AnalyticsFragment() {
    private lateinit var binding: AuthOptionsBinding

    /**
     * The ordinal travels in the arguments bundle and is read back through values(), so reordering
     * the constants changes what saved arguments mean.
     */
    enum class WelcomeAction {
        None, Login, CreateAccount, Anonymous
    }
    private var action = WelcomeAction.None

    private fun startCreateAccount() {
        startLogin(
            R.string.create_account,
            0,
            R.string.signup_with_email,
            LoginActivity.LoginMode.Register,
            LoginActivity.LoginParams(0, 0, 0),
            analyticsContext,
            null
        )
    }

    private fun startLogin() {
        startLogin(
            R.string.login,
            0,
            R.string.login_with_email,
            LoginActivity.LoginMode.Login,
            LoginActivity.LoginParams(0, 0, 0),
            analyticsContext,
            null
        )
    }

    private fun signInAnonymously() {
        // A late tap after detaching does nothing.
        if (!isAttachedToActivity) {
            return
        }

        Analytics.getInstance().logJustExplore()

        // The fragment is hidden in its activity while sign-in runs and shown again in
        // onLoggedInNavigate.
        setHiddenInActivity(true)

        FirebaseAuth.getInstance().signInAnonymously()
            .addOnCompleteListener(this::onAnonymousSignInComplete)
            .addOnCanceledListener(this::onSignInCanceled)
            .addOnFailureListener(this::onSignInFailed)
    }

    private fun onAnonymousSignInComplete(task: Task<AuthResult?>) {
        // Only a successful task proceeds; failure and cancellation are handled by their own
        // listeners.
        if (task.isSuccessful) {
            val authResult: AuthResult? = task.result
            onLoggedIn(authResult!!.user)
        }
    }

    private fun onSignInCanceled() {
        val activity = this.hostActivity
        if (activity != null) {
            activity.setWorkingVisible(false)
            Toast.makeText(context, R.string.canceled, Toast.LENGTH_LONG).show()
        }
    }

    private fun onSignInFailed(e: Exception) {
        val activity = this.hostActivity
        if (activity != null) {
            activity.setWorkingVisible(false)
            Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
        }
    }

    private fun onLoggedIn(firebaseUser: FirebaseUser?) {
        if (!isAttachedToActivity) {
            return
        }

        mainApplication.handleLogin(firebaseUser)

        // Navigate only once the session is ready
        mainApplication.sessionManager.runWhenReady {
            onLoggedInNavigate()
        }
    }

    private fun onLoggedInNavigate() {
        if (!isAttachedToActivity) {
            return
        }

        setHiddenInActivity(false)
        Analytics.getInstance().logLogin(mainApplication, true)

        openDiscoverAfterLogin()
    }

    private fun openDiscoverAfterLogin() {
        val activity = mainActivity ?: return
        // The number of vitals decides the start page: 0 opens the main screen on "page_discover",
        // and any other count passes a null config.
        val docCount = mainApplication.sessionManager.getVitals().size

        val mainConfig = when {
            // Open the discover page when there are no documents yet
            docCount == 0 -> MainFragment.MainConfig("page_discover", null, null)
            else -> null
        }

        // The main screen is shown only when Onboarding.start returns false.
        if (!Onboarding.getInstance().start(activity, Analytics.OnboardingSource.start_up)) {
            activity.showScreen(MainFragment.newInstance(mainConfig), true)
        }
    }

    private fun applyLoginLinkSpan() {
        val loginFullString = getString(R.string.have_an_account_login)
        val loginBlue = getString(R.string.have_an_account_login_blue)
        // The highlighted text must occur within the full string; otherwise indexOf gives -1 and
        // setSpan rejects the negative range.
        val loginBlueIndex = loginFullString.indexOf(loginBlue)
        val markerSpan = MarkerSpan(-0xd47e09)
        val spannableFactory = Spannable.Factory.getInstance()
        val loginSpannable = spannableFactory.newSpannable(loginFullString)
        loginSpannable.setSpan(
            markerSpan,
            loginBlueIndex,
            loginBlueIndex + loginBlue.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.loginText.setText(loginSpannable, TextView.BufferType.SPANNABLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            796 -> openDiscoverAfterLogin()
        }
    }

    override fun getLayoutId(): Int = R.layout.screen_welcome

    override fun getScreenName(): String = "welcome"

    override fun getFragmentName(): String = "welcome"

    fun setAction(action: WelcomeAction) {
        this.action = action
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing "action" key reads as 0, which is None, so no action fires.
        arguments?.let {
            setAction(WelcomeAction.values()[it.getInt("action")])
        }

        // The binding is created before the span and the click handlers below, which all use it.
        binding = AuthOptionsBinding.bind(requireView())

        ViewUtils.setTermsAndPrivacyLinks(binding.eula)
        applyLoginLinkSpan()

        binding.createAccount.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                startCreateAccount()
            }
        })

        binding.login.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                startLogin()
            }
        })

        binding.anonymous.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                signInAnonymously()
            }
        })

        // callOnClick goes through the debounced handler set just above, so an automatic action
        // takes the same path as a tap. Because the arguments are read on every onViewCreated, a
        // recreated view repeats the action.
        when (action) {
            WelcomeAction.CreateAccount -> binding.createAccount.callOnClick()
            WelcomeAction.Login -> binding.login.callOnClick()
            WelcomeAction.Anonymous -> binding.anonymous.callOnClick()
            else -> {}
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(action: WelcomeAction): WelcomeFragment {
            // The ordinal is stored under "action", the key onViewCreated reads.
            return WelcomeFragment().apply {
                arguments = bundleOf("action" to action.ordinal)
            }
        }
    }
}
