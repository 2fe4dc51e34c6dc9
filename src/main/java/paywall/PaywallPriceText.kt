/*
 * Builds paywall price and trial strings for one RevenueCat StoreProduct. At construction,
 * populateVars fills a map of placeholder values: formatted price, period labels, a monthly
 * equivalent, trial length and a trial cancel date. formatText replaces "%name" tokens in resource
 * strings with those values. When a reduced price differs from the full price, it bolds the
 * reduced one and strikes through the full one in red. The freeTrial flag, set when the default
 * option has a free phase, selects the subscribe button and footer strings.
 */
package paywall

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.ArrayMap
import spans.BoldSpan
import com.revenuecat.purchases.models.StoreProduct
import com.underline.booktracker.R
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.ceil

class PaywallPriceText(private val context: Context, private val product: StoreProduct) {
    /**
     * Filled only by populateVars; tokens for keys never set stay literal in the formatted text.
     */
    private val vars = ArrayMap<PaywallVar, String>()

    private var freeTrial: Boolean = false
    /**
     * Only this class can set the flag, and populateVars resets it to false.
     */
    var isTrialExpired: Boolean = false
        private set

    init {
        populateVars()
    }

    fun populateVars() {
        val currency = NumberFormat.getCurrencyInstance(Locale.getDefault())

        // fullprice and price both start as the store's own formatted price string.
        vars[PaywallVar.fullprice] = product.price.formatted
        vars[PaywallVar.price] = product.price.formatted

        // Only P1M, P1Y and P1W are matched; any other period leaves period, timeLength and
        // monthlyprice unset.
        product.period?.iso8601?.let { subscriptionperiod ->
            // ISO 8601 durations
            when(subscriptionperiod) {
                "P1M" -> {
                    vars[PaywallVar.period] = context.getString(R.string.paywall_monthly)
                    vars[PaywallVar.timeLength] = context.getString(R.string.paywall_month)
                    vars[PaywallVar.monthlyprice] = product.price.formatted
                }
                "P1Y" -> {
                    vars[PaywallVar.period] = context.getString(R.string.paywall_yearly)
                    vars[PaywallVar.timeLength] = context.getString(R.string.paywall_year)
                    // Example: 59.99 per year gives ceil(100*59.99/12)/100 = ceil(499.92)/100 =
                    // 5.0, shown as "5.0".
                    vars[PaywallVar.monthlyprice] = getMonthlyPrice(12f)
                }
                "P1W" -> {
                    vars[PaywallVar.period] = context.getString(R.string.paywall_weekly)
                    vars[PaywallVar.timeLength] = context.getString(R.string.paywall_week)
                    // Dividing by 7/30 scales a weekly price to 30 days, e.g. 2.99 becomes
                    // ceil(1281.43)/100 = 12.82.
                    vars[PaywallVar.monthlyprice] = getMonthlyPrice(7 / 30f)
                }
            }
        }

        isTrialExpired = false
        freeTrial = false
        var trialperiod = ""
        // No locale is passed, so month names follow the device default; the calendar starts at
        // the current time.
        val dateFormat: DateFormat = SimpleDateFormat("MMMM d")
        val calendar: Calendar = GregorianCalendar()
        // canceldate defaults to "end of trial" and is replaced by a real date only for P3D or P1W
        // trials.
        product.defaultOption?.freePhase?.billingPeriod?.iso8601?.let { freetrialperiod ->
            vars[PaywallVar.canceldate] = "end of trial"
            // isTrialExpired was just cleared, so any free phase sets freeTrial.
            if (!isTrialExpired) {
                freeTrial = true
            }
            when (freetrialperiod) {
                "P3D" -> {
                    // The count is inserted by a plain text replace of "%d", not by String.format.
                    trialperiod = context.getString(R.string.paywall_days_counter).replace("%d", "3");
                    calendar.add(Calendar.DAY_OF_MONTH, 3)
                    vars[PaywallVar.canceldate] = dateFormat.format(calendar.time)
                }
                "P1W" -> {
                    trialperiod = context.getString(R.string.paywall_days_counter).replace("%d", "7");
                    calendar.add(Calendar.DAY_OF_MONTH, 7)
                    vars[PaywallVar.canceldate] = dateFormat.format(calendar.time)
                }
            }
            // For trial periods other than P3D or P1W, this stores an empty string.
            vars[PaywallVar.trialperiod] = trialperiod
        }
        if ((product.defaultOption?.introPhase?.price?.amountMicros ?: 0) > 0) {
            TODO("IMPLEMENT introductory price")
        }
    }

    /**
     * Returns a footer only when there is no paid intro phase: the cancel-anytime text with a
     * trial, the expired text if flagged, otherwise null.
     */
    fun getFooterText(): SpannableString? {
        if ((product.defaultOption?.introPhase?.price?.amountMicros ?: 0) <= 0) {
            if (hasFreeTrial2()) {
                return formatText(context.getString(R.string.paywall_cancel_anytime))
            } else if (isTrialExpired) {
                return formatText(context.getString(R.string.paywall_subscribe_trial_expired))
            }
        }
        return null
    }

    fun getPriceAmount(): Float {
        // Prices come in micros, e.g. 4,990,000 becomes 4.99; a positive intro price takes
        // precedence over the regular price.
        val promo = (product.defaultOption?.introPhase?.price?.amountMicros ?: 0) / 1_000_000f
        if (promo > 0) {
            return promo
        }
        return product.price.amountMicros / 1_000_000f
    }

    fun formatText(text: String): SpannableString {
        var text = text

        // Replace standard vars
        for ((varName, value) in vars) {
            text = text.replace("%$varName", value)
        }

        // Replace reduced price
        val spannableString = SpannableString(text)
        // Spans apply only when both values exist and differ, at their first occurrence in the
        // substituted text.
        if (vars[PaywallVar.reduced] != null && vars[PaywallVar.fullprice] != null &&
            vars[PaywallVar.reduced] != vars[PaywallVar.fullprice]) {
            val reducedprice = vars[PaywallVar.reduced]
            val fullprice = vars[PaywallVar.fullprice]
            val reducedstart = text.indexOf(reducedprice!!)
            val fullprice_pos = text.indexOf(fullprice!!)
            spannableString.setSpan(BoldSpan(), reducedstart, reducedstart + reducedprice.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(Color.RED), fullprice_pos, fullprice_pos + fullprice.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(StrikethroughSpan(), fullprice_pos, fullprice_pos + fullprice.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    fun getMonthlyPrice(length: Float): String {
        // Each run of digits, commas and dots in the store's formatted price becomes a marker,
        // which is then replaced by the computed amount, keeping the currency symbol: "$59.99"
        // over 12 gives "$5.0".
        return Regex("[0-9,\\.]+").replace(product.price.formatted, "%price").replace("%price", (ceil(100 * getPriceAmount() / length) / 100).toString())
    }

    fun getSubscribeButtonText(): SpannableString {
        return formatText(context.getString(if (hasFreeTrial2())
            R.string.paywall_subscribe_button_free_trial
        else
            R.string.paywall_subscribe_button_notrial)
        )
    }

    enum class PaywallVar {
        fullprice, period, reduced, trialperiod, canceldate, discount, timeLength, price, monthlyprice
    }

    /**
     * Returns null for any key populateVars did not set for this product.
     */
    fun getVar(varname: PaywallVar): String? {
        return vars[varname]
    }

    fun hasFreeTrial2(): Boolean {
        return freeTrial
    }
}
