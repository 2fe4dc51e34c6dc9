/*
 * Shows a web page about becoming a verified author, with an action button that runs
 * requestVerification. An anonymous account is sent to login first. On an OK result for request
 * code 796 whose first code is 0, onActivityResult runs the request again. A signed-in user with
 * an empty email is sent to profile editing. Otherwise the user is flagged as applied, a write job
 * is submitted and the text switches to the in-review message.
 */
package com.veldenex.activities.get_verified

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.binding.GetVerifiedBinding
import app.ui2.BaseActivity
import app.util.ViewUtils
import com.veldenex.activities.login.LoginActivity
import com.veldenex.activities.user_edit_profile.UserEditProfileActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.DB
import com.underline.booktracker.R
import data.request.RequestManager

class GetVerifiedActivity : BaseActivity() {
    override fun getScreenId(): String = "get_verified"

    override fun getWatchDogPrefix(): String = "GetVerifiedActivity"

    lateinit var binding: GetVerifiedBinding

    private fun requestVerification() {
        // This guard matters because the method is also reached from onActivityResult, which can
        // arrive while the activity is no longer alive.
        if (!isAlive()) {
            return
        }

        // With no current account at all, the tap is ignored.
        val firebaseUser = mainApplication.getCurrentUser() ?: return

        // When isAnonymous is true, sign-in is requested first and nothing is submitted. A successful
        // result comes back through onActivityResult.
        if (firebaseUser.isAnonymous) {
            startLogin(
                R.string.become_verified_author,
                R.string.login_for_get_verified,
                R.string.login_or_signup_with_email_button_title,
                LoginActivity.LoginMode.LoginOrRegister,
                LoginActivity.LoginParams(0, 0, 0),
                analyticsContext,
                Analytics.RequestLoginType.get_verified
            )
            return
        }

        // The session user can still be null after the account check. In that case nothing happens
        // and no message is shown.
        val user = mainApplication.sessionManager.user ?: return

        // Only the email value is passed to this check; the display name is not.
        if (DB.isDisplayNameOrEmailEmpty(user.email)) {
            // The profile has to be completed before applying
            startActivity(UserEditProfileActivity.createIntent(this))
        } else {
            // The flag is set on the in-memory user before the write job is queued. The text below
            // changes right away and does not wait for the write to finish.
            user.appliedForVip = true
            RequestManager.getInstance().submit(user.getWriteJob(watchDogName, this))
            binding.getVerifiedText.text = getString(R.string.your_application_is_in_review)
        }
    }

    override fun initViews() {
        binding = GetVerifiedBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results of any request are ignored.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        when (requestCode) {
            796 -> {
                val loginResult = parseLoginRequest(data)
                // Only a first code of 0 retries the request. Any other status leaves the screen unchanged.
                if (loginResult.firstCode == 0) {
                    requestVerification()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loading starts before the client is attached. The onPageFinished override hides the
        // loading view, and the ?. skips that step when the binding has no such view.
        binding.webView.loadUrl("https://author-verification.example/become-a-verified-author")
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                binding.loading?.visibility = View.GONE
            }
        }

        // Both buttons use ViewUtils.DebouncedClickListener, so their actions run from
        // onDebouncedClick rather than from onClick.
        binding.action.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                requestVerification()
            }
        })

        binding.closeButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                finish()
            }
        })
    }

    companion object
}
