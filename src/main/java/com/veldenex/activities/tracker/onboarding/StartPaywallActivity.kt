/*
 * The onboarding version of the paywall, which shows the book picked earlier next to the purchase
 * controls. initViews inflates its own layout, hands the shared paywall widgets to the base class
 * fields and keeps the book views. onCreate reads the book id from the "BOOK" extra, looks up the
 * onboarding paywall view model under that id, and fills the title, authors and cover from the
 * model's current vital. Benefit setup is overridden with an empty body, and the view event is
 * reported to Adjust.
 */
package com.veldenex.activities.tracker.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import app.binding.PaywallOnboardingBinding
import app.util.ImageUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.veldenex.activities.tracker.paywall.PaywallActivity
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.font.AssetFontTextView
import com.underline.booktracker.R
import viewmodels.OnboardingPaywallModel

class StartPaywallActivity : PaywallActivity() {
    /**
     * Set only when the view model exists and holds a value; otherwise it stays null.
     */
    private var vital: Vital? = null
    private lateinit var bookId : String
    private lateinit var bookTitleView: AssetFontTextView
    private lateinit var bookSubtitleView: AssetFontTextView
    private lateinit var thumbnailView: ImageView

    companion object Navigator

    /**
     * Finds the view model through an id built from bookId. The cast is to a nullable type, so a
     * missing model comes back as null.
     */
    private fun loadBook(): OnboardingPaywallModel? {
        return mainApplication.getViewModel(
            OnboardingPaywallModel.makeId(
                bookId
            )
        ) as OnboardingPaywallModel?
    }

    private fun bindBookDetails() {
        val model = loadBook() ?: return
        // Reads the live value once. If there is no model or no value, it returns early and the
        // book views keep their layout defaults, and later updates are not picked up.
        vital = model.vitalLive.value ?: return
        bookTitleView.text = vital?.bookTitle
        // Authors are joined with ", ", for example "A, B". A null author list leaves the subtitle
        // empty.
        bookSubtitleView.text = vital?.bookAuthors?.joinToString(", ")
        ImageUtils.loadImageWithPlaceholder(
            watchDogName,
            vital?.bookThumbnailUrl, false,
            R.drawable.placeholder_book,
            thumbnailView
        )
    }


    /**
     * Empty body, so this screen sets up no benefit list.
     */
    override fun setupBenefits() {

    }

    override fun trackViewEvent() {
        // Reports the paywall view as a fixed Adjust event token.
        Adjust.trackEvent(AdjustEvent("6br7r0"))
    }

    override fun initViews() {
        val binding =
            PaywallOnboardingBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
        // The base paywall fields are assigned here from this layout, because the shared paywall
        // code works through these fields rather than through the binding.
        subscribeButton = binding.subscribeButton
        termsAndConditions = binding.termsAndConditions
        privacyPolicy = binding.privacyPolicy
        plans = binding.plans
        cancelAnytime = binding.cancelAnytime
        dismissButton = binding.dismissButton
        bookTitleView = binding.bookTitle
        bookSubtitleView = binding.bookSubtitle
        thumbnailView = binding.thumbnail
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_horizontal_pop_out)
    }

    override fun getAnalyticsScreenName(): String? {
        return "onboarding"
    }

    override fun getScreenId(): String {
        return "paywall_v2"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling toString on a missing extra produces the text "null", so the model lookup then
        // uses an id built from that text.
        bookId = intent.getStringExtra("BOOK").toString()
        bindBookDetails()
    }
}
