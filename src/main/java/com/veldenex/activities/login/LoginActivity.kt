/*
 * Shows a sign-in screen offering email and password, Google and Facebook, and turns each choice
 * into a Firebase AuthCredential that goes through signInWithCredential. If the current user is
 * anonymous, the credential is linked onto that user. If linking collides with an existing
 * account, the code signs in instead and passes the anonymous uid on as oldUserId, and the
 * "migrateUserDocs" callable is invoked before completion. An email sign-in that finds no user
 * creates the account through the runnable passed alongside the credential. Completion waits for
 * the session manager, then finishes with RESULT_OK, the caller's LoginParams and a migrate flag.
 * Callers build the intent with newLoginIntent and read the result with isMigrateToNewUser and
 * getLoginParams.
 */
package com.veldenex.activities.login

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import app.binding.LoginBinding
import app.password.ForgotPasswordFragment
import app.ui2.BaseActivity
import app.ui2.BaseActivity.ScreenTransition
import app.util.PasswordValidator
import app.util.ShareUtils
import app.util.ViewUtils
import app.util.ViewUtils.DebouncedClickListener
import com.veldenex.core.analytics.Analytics
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.EmailAuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.underline.booktracker.R

/**
 * Implements FacebookCallback so that Facebook results, routed through callbackManager in
 * onActivityResult, arrive at onSuccess, onCancel and onError.
 */
class LoginActivity : BaseActivity(), FacebookCallback<LoginResult> {

    /**
     * Read from the "state" extra in onCreate. It hides the forgot-password link in Register mode
     * and picks the analytics click id. It also decides whether an email credential on an
     * anonymous user signs in or links, and whether a missing user creates an account.
     */
    private var loginMode: LoginMode  = LoginMode.LoginOrRegister

    private var titleRes: Int = 0
    /**
     * Zero means no description; onCreate then hides the description view.
     */
    private var descriptionRes: Int = 0
    private var actionTextRes: Int = 0
    /**
     * Stays null when the intent has no "request_type" extra; it is only used when logging an
     * anonymous upgrade.
     */
    private var requestType: Analytics.RequestLoginType? = null
    private lateinit var binding: LoginBinding
    /**
     * Built in onStart with an ID-token request, because the account's idToken is later turned
     * into a GoogleAuthProvider credential.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * Created in onStart and fed every activity result, so the Facebook SDK can deliver its login
     * outcome to this activity's callback methods.
     */
    private var callbackManager: CallbackManager? = null

    override fun createTransition(): ScreenTransition {
        return ScreenTransition(
            R.anim.screen_fade_in,
            R.anim.screen_fade_out,
            R.anim.screen_fade_in,
            R.anim.screen_fade_out
        )
    }

    override fun initViews() {
        // binding is lateinit and onCreate reads it right after super.onCreate, so it relies on
        // initViews having run by then.
        binding = LoginBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun getScreenId(): String {
        return "login"
    }

    override fun getWatchDogPrefix(): String {
        return "login"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleRes = getIntent().getIntExtra("title", R.string.login)
        descriptionRes = getIntent().getIntExtra("description", 0)
        actionTextRes = getIntent().getIntExtra("action_text", R.string.login_with_email)
        // Uses -1 as the "absent" marker, since newLoginIntent only puts this extra when a type is
        // given.
        val requestType = getIntent().getIntExtra("request_type", -1)
        if (requestType != -1) {
            // The extra holds an ordinal, so it indexes values() directly; sender and receiver
            // must agree on the enum order.
            this.requestType =
                Analytics.RequestLoginType.values()[requestType]
        }
        // The default is LoginOrRegister's ordinal. For example, Register sent as ordinal 2 gives
        // values()[2], which is Register.
        loginMode = LoginMode.values()[getIntent()
            .getIntExtra("state", LoginMode.LoginOrRegister.ordinal)]
        binding.titleText.text = getString(titleRes)
        binding.emailAction.text = getString(actionTextRes)
        if (descriptionRes != 0) {
            binding.description.text = getString(descriptionRes)
            binding.description.visibility = View.VISIBLE
        } else {
            binding.description.visibility = View.GONE
        }
        // Each button uses a debounced listener that goes through a companion helper into the
        // matching instance method.
        binding.dismiss.setOnClickListener(object : DebouncedClickListener() {
            public override fun onDebouncedClick(v: View) {
                onBackPressed()
            }
        })
        binding.emailAction.setOnClickListener(object : DebouncedClickListener() {
            public override fun onDebouncedClick(v: View) {
                onEmailSubmitClick(this@LoginActivity)
            }
        })
        binding.google.setOnClickListener(object : DebouncedClickListener() {
            public override fun onDebouncedClick(v: View) {
                onGmailClick(this@LoginActivity)
            }
        })
        binding.facebook.setOnClickListener(object : DebouncedClickListener() {
            public override fun onDebouncedClick(v: View) {
                onFacebookClick(this@LoginActivity)
            }
        })
        // This link opens ForgotPasswordFragment through openEmailLoginScreen.
        binding.forgetPassword.setOnClickListener(object : DebouncedClickListener() {
            public override fun onDebouncedClick(v: View) {
                onEmailScreenClick(this@LoginActivity)
            }
        })
        binding.forgetPassword
            .visibility = if (loginMode == LoginMode.Register)
            View.GONE
        else
            View.VISIBLE
        ViewUtils.setTermsAndPrivacyLinks(binding.eula)
    }

    override fun onStart() {
        super.onStart()
        // Rebuilt on each onStart; requestEmail and requestIdToken make the signed-in account
        // carry the token used in onActivityResult.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id)).requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, options)

        callbackManager = CallbackManager.Factory.create()
        // Registers this activity as the receiver of Facebook login results delivered through
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, this)

    }

    override fun onKeyboardToggled(visible: Boolean, keyboardSize: Int) {
        super.onKeyboardToggled(visible, keyboardSize)
        // Hides the terms text and its divider while the keyboard is up, and shows them again when
        // it closes.
        binding.eula.visibility = if (visible) View.GONE else View.VISIBLE
        binding.horLineEula.visibility = if (visible) View.GONE else View.VISIBLE
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded before anything else so that Facebook results, which use their own request
        // code, still reach onSuccess, onCancel or onError.
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        // Any non-OK result, from either provider, shows "canceled", hides the working indicator
        // and stops here.
        if (resultCode != RESULT_OK) {
            showError(getString(R.string.canceled))
            return
        }
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                if (task == null) {
                    showError(getString(R.string.canceled))
                    return
                }
                // getResult throws ApiException when Google sign-in failed; the catch below shows
                // that status code as text.
                val account = task.getResult(ApiException::class.java)
                if (account == null) {
                    showError(getString(R.string.canceled))
                    return
                }
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                // Passes no oldUserId and a no-op runnable, so a missing user is never turned into
                // a new account for Google.
                signInWithCredential(credential, null, GoogleSignInCallback)
            } catch (e: ApiException) {
                showError(CommonStatusCodes.getStatusCodeString(e.statusCode))
            }
        }
    }

    override fun onCancel() {
        // Facebook callbacks can arrive after the activity is gone, so each of them checks isAlive
        // before touching the UI.
        if (!isAlive) {
            return
        }
        showError(getString(R.string.canceled))
    }

    override fun onSuccess(result: LoginResult) {
        if (!isAlive) {
            return
        }
        // A missing token is treated the same as a cancel.
        val accessToken = result.accessToken
        if (accessToken == null) {
            showError(getString(R.string.canceled))
            return
        }
        val token = accessToken.token
        if (token == null) {
            showError(getString(R.string.canceled))
            return
        }
        val credential = FacebookAuthProvider.getCredential(token)
        signInWithCredential(credential, null, FacebookLoginCallback)
    }

    override fun onError(error: FacebookException) {
        if (!isAlive) {
            return
        }
        val message = error.message
        // Falls back to the "canceled" text when the exception has no message.
        if (message == null) {
            showError(getString(R.string.canceled))
            return
        }
        showError(message)
    }

    /**
     * Chooses between linking and signing in. With no oldUserId and an anonymous current user, the
     * credential is linked onto that user so its uid and data stay, except an email credential in
     * Login mode, which signs in with the anonymous uid as oldUserId. Otherwise it signs in
     * outright. A recursive call from onCreateAccountResult passes the anonymous uid as oldUserId,
     * which forces the plain sign-in branch and so cannot loop.
     */
    private fun signInWithCredential(
        credential: AuthCredential,
        oldUserId: String?,
        createAccountRunnable: () -> Unit
    ) {
        if (!isAlive) {
            return
        }
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (TextUtils.isEmpty(oldUserId) && currentUser != null && currentUser.isAnonymous) {
            val uid = currentUser.uid
            if (credential is EmailAuthCredential && loginMode == LoginMode.Login) {
                signInWithCredential(credential, uid, createAccountRunnable)
                return
            }
            // The link result goes to onCreateAccountResult, which keeps the anonymous uid for a
            // collision retry.
            currentUser.linkWithCredential(credential).addOnCompleteListener { task ->
                onCreateAccountResult(this, credential, uid, createAccountRunnable, task)
            }
        } else {
            // Passing oldUserId along lets handleSignInResult know whether anonymous data needs
            // migrating.
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener { task ->
                onSignInWithCredentialResult(this, oldUserId, credential, createAccountRunnable, task)
            }
        }
    }

    /**
     * Ends a successful auth task. A null result or null user returns with no further action. A
     * non-empty oldUserId logs the upgrade and calls "migrateUserDocs" with that id; its
     * completion goes to completeSignIn whatever the outcome. Otherwise it completes right away.
     */
    private fun handleSignInResult(authResult: AuthResult?, oldUserId: String?) {
        if (authResult == null) {
            return
        }
        val user = authResult.user
        if (user == null) {
            return
        }
        if (!TextUtils.isEmpty(oldUserId)) {
            val requestType = this.requestType
            if (requestType != null) {
                Analytics.getInstance()
                    .logAnonymousUpgrade(getAnalyticsContext(), requestType)
            }
            FirebaseFunctions
                .getInstance()
                .getHttpsCallable("migrateUserDocs")
                .call(hashMapOf("oldUserId" to oldUserId!!))
                .addOnCompleteListener { task -> onMigrateUserDocsResult(this, user, oldUserId, task) }
        } else {
            completeSignIn(user, oldUserId)
        }
    }

    /**
     * handleLogin comes first, and onLoginCompleted is deferred until the session manager reports
     * ready, so the result is only set once the session reflects the new user.
     */
    private fun completeSignIn(user: FirebaseUser, oldUserId: String?) {
        mainApplication.handleLogin(user)
        mainApplication.sessionManager.runWhenReady { onLoginCompleted(this, oldUserId) }
    }

    /**
     * Runs after a successful link. It logs the upgrade when requestType is set and calls the
     * "upgradeAnonymousAccount" callable with no data; its result is only logged.
     */
    private fun upgradeAnonymousAccount() {
        val requestType = this.requestType
        if (requestType != null) {
            Analytics.getInstance()
                .logAnonymousUpgrade(getAnalyticsContext(), requestType)
        }
        FirebaseFunctions
            .getInstance()
            .getHttpsCallable("upgradeAnonymousAccount")
            .call(null).addOnCompleteListener { task -> onUpgradeAnonymousAccountResult(task) }
    }

    /**
     * Launches the Google chooser with RC_GOOGLE_SIGN_IN; the outcome comes back through
     * onActivityResult. Nothing is launched while googleSignInClient is null.
     */
    private fun onGmailClicked() {
        if (!isAlive) {
            return
        }
        setWorkingVisible(true)
        Analytics.getInstance()
            .logClick(Analytics.ClickId.gmail, getAnalyticsContext())
        if (googleSignInClient != null) {
            val signInIntent = googleSignInClient!!.signInIntent
            startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN)
        }
    }

    private fun openEmailLoginScreen() {
        if (!isAlive) {
            return
        }
        showScreen(ForgotPasswordFragment.newInstance(), false)
    }

    /**
     * Logs out of any current Facebook session before asking for email and public_profile, so a
     * fresh login result is delivered to onSuccess.
     */
    private fun onFacebookClicked() {
        if (!isAlive) {
            return
        }
        setWorkingVisible(true)
        Analytics.getInstance()
            .logClick(Analytics.ClickId.facebook, getAnalyticsContext())
        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
    }

    /**
     * A non-empty oldUserId tells the view model provider that the path moved from "user/<old>" to
     * the session's current userPath; for uid "abc" the old path is "user/abc". The caller's param
     * extra is copied back with the migrate flag.
     */
    private fun finishWithResult(oldUserId: String?) {
        val migrateToNewUser = !TextUtils.isEmpty(oldUserId)
        if (migrateToNewUser) {
            mainApplication.viewModelProvider
                .notifyUserChanged(
                    "user/" + oldUserId,
                    mainApplication.sessionManager.userPath
                )
        }
        val params = getIntent().getParcelableExtra<Parcelable?>("param") as LoginParams?
        val data = Intent()
        data.putExtra("param", params)
        data.putExtra("migrate_to_new_user", migrateToNewUser)
        setResult(RESULT_OK, data)
        finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    /**
     * Carries three ints through the login round trip untouched. writeToParcel and the Parcel
     * constructor must use the same order: first, second, third.
     */
    class LoginParams(
        val firstCode: Int,
        val secondCode: Int,
        val thirdCode: Int
    ) : Parcelable {
        /**
         * Reads the fields in the order writeToParcel wrote them.
         */
        constructor(source: Parcel) : this(source.readInt(), source.readInt(), source.readInt())

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(firstCode)
            dest.writeInt(secondCode)
            dest.writeInt(thirdCode)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LoginParams?> = object : Parcelable.Creator<LoginParams?> {
                override fun createFromParcel(source: Parcel): LoginParams {
                    return LoginParams(source)
                }

                override fun newArray(size: Int): kotlin.Array<LoginParams?> {

                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * These values travel as ordinals in the "state" extra, so reordering them changes what old
     * intents mean.
     */
    enum class LoginMode {
        LoginOrRegister, Login, Register
    }

    companion object {

        /**
         * Distinguishes the Google sign-in result from other results in onActivityResult.
         */
        private const val RC_GOOGLE_SIGN_IN = 777

        /**
         * Reads the flag set in finishWithResult; it is false when the extra is absent.
         */
        @JvmStatic
        fun isMigrateToNewUser(intent: Intent): Boolean {
            return intent.getBooleanExtra("migrate_to_new_user", false)
        }

        @JvmStatic
        fun getLoginParams(intent: Intent): LoginParams? {
            return intent.getParcelableExtra<Parcelable?>("param") as LoginParams?
        }

        /**
         * Builds the launch intent. A null params becomes LoginParams(0, 0, 0), so
         * finishWithResult always has a param to copy back. A null type omits "request_type",
         * which leaves requestType null.
         */
        @JvmStatic
        fun newLoginIntent(
            context: Context,
            title: Int,
            description: Int,
             actionText: Int,
            state: LoginMode,
            params: LoginParams?,
            type: Analytics.RequestLoginType?
        ): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("description", description)
            intent.putExtra("action_text", actionText)
            intent.putExtra("state", state.ordinal)
            if (type != null) {
                intent.putExtra("request_type", type.ordinal)
            }
            if (params == null) {
                intent.putExtra("param", LoginParams(0, 0, 0))
            } else {
                intent.putExtra("param", params)
            }
            return intent
        }

        /**
         * Animation for opening this screen; it pairs with the vertical-out animation set in
         * finishWithResult.
         */
        @JvmStatic
        fun getTransitionOptions(context: Context): Bundle {
            return ActivityOptions
                .makeCustomAnimation(
                    context,
                    R.anim.screen_vertical_in,
                    R.anim.screen_stay
                )
                .toBundle()
        }

        /**
         * Used as the email createAccountRunnable. It runs only after sign-in reports that no such
         * user exists.
         */
        private fun emailLoginAction(activity: LoginActivity, email: String, password: String) {
            activity.signInWithEmail(email, password)
        }

        private fun onEmailSubmitClick(activity: LoginActivity) {
            activity.submitEmailForm()
        }

        private fun onFacebookClick(activity: LoginActivity) {
            activity.onFacebookClicked()
        }

        private fun onEmailScreenClick(activity: LoginActivity) {
            activity.openEmailLoginScreen()
        }

        private fun onGmailClick(activity: LoginActivity) {
            activity.onGmailClicked()
        }

        /**
         * The upgrade call's outcome is only logged, and the sign-in flow does not wait on it.
         */
        private fun onUpgradeAnonymousAccountResult(task: Task<HttpsCallableResult>) {

            Log.v("login", "callUpgradeAnonymousAccount " + task.isSuccessful)
        }

        /**
         * Handles account creation. Success goes on with no oldUserId, so no migration follows.
         * Weak password, bad email and collision each get their own message; other failures show
         * the exception message if there is one.
         */
        private fun onSignInWithEmailResult(activity: LoginActivity, task: Task<AuthResult>) {
            if (!activity.isAlive) {
                return
            }
            if (task.isSuccessful) {
                activity.handleSignInResult(task.result, null)
            } else if (task.isCanceled) {
                activity.showError(activity.getString(R.string.canceled))
            } else {
                val e = task.exception
                if (e != null) {
                    if (e is FirebaseAuthWeakPasswordException) {
                        activity.showError(activity.getString(R.string.password_not_strong_enough))
                    } else if (e is FirebaseAuthInvalidCredentialsException) {
                        activity.showError(activity.getString(R.string.email_error))
                    } else if (e is FirebaseAuthUserCollisionException) {
                        activity.showError(
                            activity.getString(
                                R.string.email_already_in_use,
                                (e as FirebaseAuthUserCollisionException).email
                            )
                        )
                    } else {
                        val message = e.message
                        if (message != null) {
                            activity.showError(message)
                        }
                    }
                }
            }
        }

        /**
         * Ignores the task's outcome, so completion goes ahead even if migration failed.
         */
        private fun onMigrateUserDocsResult(
            activity: LoginActivity,
            user: FirebaseUser,
            oldUserId: String?,
            task: Task<HttpsCallableResult>
        ) {
            activity.completeSignIn(user, oldUserId)
        }

        /**
         * Maps sign-in failures. For example, an email credential for an unknown address in
         * LoginOrRegister mode gives FirebaseAuthInvalidUserException, and that runs
         * createAccountRunnable to create the account. The same case in Login mode shows the error
         * message instead.
         */
        private fun onSignInWithCredentialResult(
            activity: LoginActivity,
            oldUserId: String?,
            credential: AuthCredential,
            createAccountRunnable: () -> Unit,
            task: Task<AuthResult>
        ) {
            if (!activity.isAlive) {
                return
            }
            if (task.isSuccessful) {

                activity.handleSignInResult(task.result, oldUserId)
            } else if (task.isCanceled) {
                activity.showError(activity.getString(R.string.canceled))
            } else {
                val e = task.exception
                if (e != null) {
                    if (e is FirebaseAuthInvalidUserException) {
                        if (credential is EmailAuthCredential &&
                            activity.loginMode != LoginMode.Login
                        ) {
                            createAccountRunnable.invoke()
                        } else {
                            val message = e.message
                            if (message != null) {
                                activity.showError(message)
                            }
                        }
                    } else if (e is FirebaseAuthInvalidCredentialsException) {
                        // A wrong email password shows a mismatch message; for other providers the
                        // indicator is just hidden with no toast.
                        if (credential is EmailAuthCredential) {
                            activity.showError(activity.getString(R.string.password_mismatch))
                        } else {
                            activity.setWorkingVisible(false)
                        }
                    } else if (e is FirebaseAuthUserCollisionException) {
                        activity.showError(
                            activity.getString(
                                R.string.email_already_in_use,
                                (e as FirebaseAuthUserCollisionException).email
                            )
                        )
                    } else {
                        val message = e.message
                        if (message != null) {
                            activity.showError(message)
                        }
                    }
                }
            }
        }

        /**
         * Handles linking onto the anonymous user. On success the uid is unchanged, so no
         * oldUserId is passed and no migration runs. A collision retries as a plain sign-in with
         * the anonymous uid as oldUserId, which leads to migrating its documents.
         */
        private fun onCreateAccountResult(
            activity: LoginActivity,
            credential: AuthCredential,
            uid: String,
            createAccountRunnable: () -> Unit,
            task: Task<AuthResult>
        ) {
            if (task.isSuccessful) {
                activity.upgradeAnonymousAccount()
                activity.handleSignInResult(task.result, null)
            } else if (task.isCanceled) {
                activity.showError(activity.getString(R.string.canceled))
            } else {
                val e = task.exception
                if (e != null) {
                    if (e is FirebaseAuthUserCollisionException) {
                        activity.signInWithCredential(credential, uid, createAccountRunnable)
                    } else if (e is FirebaseAuthWeakPasswordException) {
                        activity.showError(activity.getString(R.string.password_not_strong_enough))
                    } else {
                        val message = e.message
                        if (message != null) {
                            activity.showError(message)
                        }
                    }
                }
            }
        }

        // Only email sign-in creates an account on demand; the other providers pass a no-op.
        private object FacebookLoginCallback : () -> Unit {
            override fun invoke() {}
        }

        private object GoogleSignInCallback : () -> Unit {
            override fun invoke() {}
        }

        /**
         * Last step after the session is ready: it hides the indicator, logs the login and returns
         * the result.
         */
        private fun onLoginCompleted(activity: LoginActivity, oldUserId: String?) {
            if (!activity.isAlive) {
                return
            }
            activity.setWorkingVisible(false)
            Analytics.getInstance().logLogin(activity.mainApplication, false)
            activity.finishWithResult(oldUserId)
        }
    }

    /**
     * Creates a new account rather than signing in; it is reached only through the email
     * createAccountRunnable.
     */
    private fun signInWithEmail(email: String, password: String) {
        if (!isAlive) {
            return
        }
        FirebaseAuth
            .getInstance()
            .createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener { task -> onSignInWithEmailResult(this, task) }
    }

    /**
     * Checks both fields before any network call. Example: an invalid email with a valid password
     * sets only the email error and returns. Both setError calls run every time, so a null result
     * clears an earlier error.
     */
    private fun submitEmailForm() {
        if (!isAlive) {
            return
        }
        Analytics.getInstance().logClick(
            if (loginMode == LoginMode.Login)
                Analytics.ClickId.login
            else
                Analytics.ClickId.create,
            getAnalyticsContext()
        )
        val email = binding.email.text.toString()
        val password = binding.password.text.toString()
        val emailError = ShareUtils.emailError(this, email)
        val passwordError = PasswordValidator.validatePassword(this, password)
        binding.email.setError(emailError)
        binding.password.setError(passwordError, null)
        if (emailError != null || passwordError != null) {
            return
        }
        setWorkingVisible(true)
        val credential = EmailAuthProvider.getCredential(email, password)
        // The lambda captures this email and password so that account creation can reuse them if
        // sign-in finds no user.
        signInWithCredential(credential, null) { emailLoginAction(this, email, password) }
    }

    /**
     * Every failure path ends here, so the working indicator is hidden whenever an error is shown.
     */
    private fun showError(error: String) {
        if (!isAlive) {
            return
        }
        setWorkingVisible(false)
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

}
