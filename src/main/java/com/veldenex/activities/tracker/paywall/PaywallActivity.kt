/*
 * Shows a subscription paywall whose shared state is selectedPackage. onCreate reads where the
 * screen was opened from, wires the debounced buttons, asks RevenueCat Purchases for the current
 * offering and fills the benefits carousel. showOffering turns the offering's monthly and annual
 * packages into plan rows through buildPlan, priced against the monthly product, and preselects
 * the last one added. Plan taps reassign selectedPackage, updatePlanSelection refreshes rows,
 * footer and button text from it, and purchaseSelectedPlan buys it. The screen ends with RESULT_OK
 * once the "unlock_all" entitlement is active after a purchase, and with RESULT_CANCELED on back
 * or close.
 */
package com.veldenex.activities.tracker.paywall

import app.paywall.adapters.BenefitViewHolder.BenefitItem
import app.paywall.adapters.BenefitsAdapter
import app.paywall.adapters.PlanViewHolder
import app.paywall.adapters.PlanViewHolder.PlanItem
import app.paywall.adapters.PlansAdapter
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BaseActivity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.veldenex.core.analytics.Analytics
import com.veldenex.views.font.AssetFontButton
import com.veldenex.views.font.AssetFontTextView
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchasePackageWith
import com.revenuecat.purchases.models.StoreProduct
import com.underline.booktracker.R
import app.binding.PaywallBinding
import kotlin.math.ceil
import paywall.PaywallPriceText
import paywall.PaywallPriceText.PaywallVar as Variable
import spans.BoldSpan
import app.util.ViewUtils

open class PaywallActivity : BaseActivity() {

    /**
     * createIntent stores the location as its enum constant name under "location", and onCreate
     * turns that name back into a constant with valueOf, so both sides depend on the constant
     * names matching exactly.
     */
    companion object Launcher {
        @JvmStatic
        fun createIntent(context: Context, location: PaywallLocation): Intent =
            Intent(context, PaywallActivity::class.java).apply {
                putExtra("location", location.name)
            }

        /**
         * The screen slides in vertically while the caller stays in place; the finish override
         * plays the reverse slide-out, so launch with these options to keep the two animations
         * paired.
         */
        @JvmStatic
        fun createAnimationOptions(context: Context): Bundle =
            ActivityOptions.makeCustomAnimation(context,
                R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
    }

    override fun getWatchDogPrefix(): String = "PaywallActivity"

    override fun getScreenId(): String = "paywall"

    /**
     * The constant names travel through the intent extra, so renaming a constant changes what
     * callers put in and what valueOf accepts.
     */
    enum class PaywallLocation {
        adjustGoal, scan, stats, settings, session, book, feedOffer, onboarding,
        notificationOffer, notesBanner, finishedGoal
    }

    protected lateinit var subscribeButton: AssetFontButton
    protected lateinit var termsAndConditions: AssetFontTextView
    protected lateinit var privacyPolicy: AssetFontTextView
    protected lateinit var dismissButton: View

    protected lateinit var plans: RecyclerView
    protected lateinit var cancelAnytime: AssetFontTextView

    protected lateinit var benefits: RecyclerView

    /**
     * Stays null until showOffering sets it; purchaseSelectedPlan returns early while it is null,
     * but updatePlanSelection dereferences it with !!.
     */
    private var selectedPackage: Package? = null
    /**
     * Each tap on a plan row replaces the selected package and then re-marks every row and
     * refreshes the texts that depend on the selection.
     */
    private val planAdapter = PlansAdapter(watchDogPrefix, object : PlanViewHolder.PlanSelectListener {
        override fun onPlanSelected(plan: PlanViewHolder.PlanItem?) {
            selectedPackage = plan!!.purchasePackage
            updatePlanSelection()
        }
    })

    /**
     * Stays null when the intent has no "location" extra, in which case indexOf(null) gives -1 for
     * every benefit and the sort in setupBenefits keeps the declared order.
     */
    private var location: PaywallLocation? = null

    open fun trackViewEvent() {
        Adjust.trackEvent(AdjustEvent("PAYWALL_VIEW_EVENT_TOKEN"))
    }

    /**
     * The comparator ranks a benefit by where the current location appears in its locations array,
     * with -1 when absent. For example, with location scan the scan item scores 0 and the others
     * -1, so compare(scan, session) = -1 - 0 = -1 and scan moves first. sortedWith is stable, so
     * tied items keep insertion order. The voice and notification items have empty arrays and
     * never move up.
     */
    open fun setupBenefits() {
        val adapter = BenefitsAdapter(watchDogPrefix)
        val linearLayout = BVLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        benefits.adapter = adapter
        benefits.layoutManager = linearLayout

        val benefitItems = ArrayList<BenefitItem>()
        benefitItems.add(BenefitItem(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_outline_access_time_48, null)!!,
                getString(R.string.paywall_benefit_reading_session_title),
                getString(R.string.paywall_benefit_reading_session_description),
                arrayOf(PaywallLocation.session)))
        benefitItems.add(BenefitItem(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_outline_photo_camera_48, null)!!,
                getString(R.string.paywall_benefit_scan_title),
                getString(R.string.paywall_benefit_scan_description),
                arrayOf(PaywallLocation.scan)))
        benefitItems.add(BenefitItem(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_outline_mic_none_48, null)!!,
                getString(R.string.paywall_benefit_voice_title),
                getString(R.string.paywall_benefit_voice_description),
                arrayOf()))
        benefitItems.add(BenefitItem(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_outline_notifications_48, null)!!,
                getString(R.string.paywall_benefit_notification_title),
                getString(R.string.paywall_benefit_notification_description),
                arrayOf()))

        // Benefits linked to the location the paywall was opened from come first
        adapter.items = (benefitItems.sortedWith(Comparator { a, a1 ->
            a1.locations.indexOf(location) - a.locations.indexOf(location)
        }))
        adapter.notifyDataSetChanged()
    }

    fun openPrivacyPolicy() {
        // Logs the click before handing the policy page to whatever app handles ACTION_VIEW.
        Analytics.getInstance().logClick(Analytics.ClickId.paywall_privacy, analyticsContext)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://reading-app.example/privacy-policy/")))
    }

    /**
     * Marks as selected only the rows whose package equals selectedPackage, then rebuilds the
     * price text for that package. A null footer hides the cancel-anytime line instead of leaving
     * stale text.
     */
    fun updatePlanSelection() {
        for (i in 0 until planAdapter.itemCount) {
            planAdapter.plans!![i]!!.selected = planAdapter.plans!![i]!!.purchasePackage == selectedPackage
        }

        planAdapter.notifyDataSetChanged()

        val paywallPriceText = PaywallPriceText(this, selectedPackage!!.product)

        if (paywallPriceText.getFooterText() != null) {
            cancelAnytime.text = paywallPriceText.getFooterText()
            cancelAnytime.visibility = View.VISIBLE
        } else cancelAnytime.visibility = View.GONE

        subscribeButton.text = paywallPriceText.getSubscribeButtonText()
    }

    /**
     * The plan priced against itself (same sku as lowestProduct) shows its own price per period in
     * bold and drops the %reduced placeholder. Any other plan shows its monthly-equivalent price
     * in red, the lowest plan's price struck through, a billed-annually line with the full price
     * in bold, and a discount percentage.
     */
    fun buildPlan(productPackage: Package, lowestProduct: StoreProduct): PlanItem {
        val product = productPackage.product
        val priceText = PaywallPriceText(this, product)

        var promotionText = getString(R.string.paywall_plan_with_reduced_price_without_trial)
        var reducedText = SpannableString("")
        var trialText = SpannableString("")
        var discount = 0

        // A product with a free trial switches to the trial wording of the same template, which
        // still uses the %price and %reduced placeholders.
        if (priceText.hasFreeTrial2()) promotionText = getString(R.string.paywall_plan_with_reduced_price_trial)

        if (product.sku == lowestProduct.sku) {
            val price = priceText.getVar(Variable.price) + "/" + priceText.getVar(Variable.timeLength)

            promotionText = promotionText.replace("%reduced", "")
            promotionText = promotionText.replace("%price", price)

            // indexOf finds the first occurrence of the price in the final text; the template has
            // to contain %price, since a -1 position would give setSpan an invalid range.
            val pricePosition = promotionText.indexOf(price)
            reducedText = SpannableString(promotionText)
            reducedText.setSpan(BoldSpan(), pricePosition, pricePosition + price.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            val price = priceText.getVar(Variable.monthlyprice) + "/" + getString(R.string.paywall_month)
            val lowestProductText = PaywallPriceText(this, lowestProduct)
            val origPrice = lowestProductText.getVar(Variable.price)!!

            promotionText = promotionText.replace("%price", price)
            promotionText = promotionText.replace("%reduced", origPrice)


            // Both positions are looked up after substitution, because replacing placeholders
            // shifts every later character.
            val pricePosition = promotionText.indexOf(price)
            val origPricePosition = promotionText.indexOf(origPrice)
            reducedText = SpannableString(promotionText)
            reducedText.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.secondary_red, null)), pricePosition, pricePosition + price.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            reducedText.setSpan(StrikethroughSpan(), origPricePosition, origPricePosition + origPrice.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // amountMicros counts millionths of the currency unit, so dividing by 1E6 gives units.
            // For example, 9.99 monthly against 59.99 yearly gives 59.99 / 12 = 4.999 per month,
            // and (9.99 - 4.999) * 100 / 9.99 = 49.96, which ceil turns into a 50% discount.
            val monthlyPrice = lowestProduct.price.amountMicros / 1E6f
            val annualPrice = product.price.amountMicros / 1E6f / 12.0f
            promotionText = getString(R.string.paywall_plan_billed_annually)
            // Percentage saved per month compared to the lowest plan, rounded up
            discount = ceil((monthlyPrice - annualPrice) * 100 / monthlyPrice).toInt()

            val billedPrice = priceText.getVar(Variable.price)!!
            promotionText = promotionText.replace("%price", billedPrice)

            val pricePromotionPosition = promotionText.indexOf(billedPrice)
            trialText = SpannableString(promotionText)
            trialText.setSpan(BoldSpan(), pricePromotionPosition, pricePromotionPosition + billedPrice.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // Rows start unselected; updatePlanSelection sets the selected flag afterwards from
        // selectedPackage.
        return PlanItem(productPackage, reducedText, trialText, discount, false)
    }

    /**
     * The monthly row is added first and the annual row second, so when both exist the annual
     * package ends up preselected. Without a monthly package the annual plan is priced against its
     * own product, which sends it down the same-sku branch of buildPlan.
     */
    fun showOffering(offering: Offering) {
        val items = ArrayList<PlanItem>()

        if (offering.monthly?.product != null) {
            // The monthly package is passed as its own lowest product, so it always takes the
            // own-price branch.
            items.add(buildPlan(offering.monthly!!, offering.monthly!!.product))
            selectedPackage = offering.monthly!!
        }

        if (offering.annual?.product != null) {
            items.add(buildPlan(offering.annual!!, offering.monthly?.product ?: offering.annual!!.product))
            selectedPackage = offering.annual!!
        }

        val linearLayout = BVLinearLayoutManager(this, RecyclerView.VERTICAL, false)

        plans.adapter = planAdapter
        plans.layoutManager = linearLayout

        planAdapter.plans = items
        updatePlanSelection()
        planAdapter.notifyDataSetChanged()
    }

    /**
     * The lateinit view fields are assigned only here; reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initViews() {
        val paywallBinder = PaywallBinding.inflate(LayoutInflater.from(this))
        contentView = paywallBinder.root

        subscribeButton = paywallBinder.subscribeButton
        termsAndConditions = paywallBinder.termsAndConditions
        privacyPolicy = paywallBinder.privacyPolicy
        dismissButton = paywallBinder.dismissButton

        plans = paywallBinder.plans
        cancelAnytime = paywallBinder.cancelAnytime

        benefits = paywallBinder.benefits
    }

    /**
     * Every exit path (close, back, purchase) goes through here, so each one gets the slide-out
     * that mirrors createAnimationOptions.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onBackPressed() {
        // The canceled result is set before finishing so the caller receives it.
        setResult(RESULT_CANCELED, Intent())
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // valueOf throws IllegalArgumentException for a name that is not one of the
        // PaywallLocation constants.
        val locationName = intent.getStringExtra("location")
        if (locationName != null) {
            location = PaywallLocation.valueOf(locationName)
        }

        subscribeButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                purchaseSelectedPlan()
            }
        })

        termsAndConditions.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                openTerms()
            }
        })

        privacyPolicy.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                openPrivacyPolicy()
            }
        })

        if (dismissButton != null) {
            dismissButton.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    closeScreen()
                }
            })
        }

        // loadOfferings only starts an asynchronous request, so the plans appear later.
        // setupBenefits runs after location is read because its sort depends on it.
        loadOfferings()
        setupBenefits()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen records another view event.
        trackViewEvent()
    }

    /**
     * Errors are only logged, which leaves the screen without plans; only the current offering is
     * shown, and a null one is ignored.
     */
    private fun loadOfferings() {
        Purchases.sharedInstance.getOfferingsWith({ error -> Log.d("PaywallActivity", "ERROR IS $error") },
                { offerings ->
                    if (offerings.current != null) {
                        showOffering(offerings.current!!)
                    }
                })
    }

    private fun openTerms() {
        // Logs the click before handing the terms page to whatever app handles ACTION_VIEW.
        Analytics.getInstance().logClick(Analytics.ClickId.paywall_terms, analyticsContext)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://reading-app.example/terms-and-conditions/")))
    }

    /**
     * The subscribe click is logged even without a package, but the Adjust event, the second click
     * event and the purchase run only once a package is selected. On error, only a user
     * cancellation is tracked. After a successful transaction the screen closes with RESULT_OK
     * only if the "unlock_all" entitlement is active; otherwise it stays open.
     */
    fun purchaseSelectedPlan() {
        Analytics.getInstance().logClick(Analytics.ClickId.paywall_subscribe, analyticsContext)
        if (selectedPackage == null) return
        Adjust.trackEvent(AdjustEvent("PAYWALL_SUBSCRIBE_EVENT_TOKEN"))
        Analytics.getInstance().logClick(Analytics.ClickId.subscribe, analyticsContext)
        Purchases.sharedInstance.purchasePackageWith(
                this, selectedPackage!!,
                { purchasesError, userCancelled ->
                    if (userCancelled) {
                        Adjust.trackEvent(AdjustEvent("PAYWALL_CANCEL_EVENT_TOKEN"))
                    } },
                { storeTransaction, customerInfo ->
                    val entitlement = customerInfo.entitlements["unlock_all"]
                    if (entitlement != null && entitlement.isActive) {
                        Adjust.trackEvent(AdjustEvent("PAYWALL_PURCHASE_EVENT_TOKEN"))
                        val intent = Intent()
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                })
    }

    /**
     * Logs the close click and ends the screen with RESULT_CANCELED, the same result the back
     * button returns.
     */
    fun closeScreen() {
        Analytics.getInstance().logClick(Analytics.ClickId.paywall_close, analyticsContext)
        setResult(RESULT_CANCELED, Intent())
        finish()
    }
}
