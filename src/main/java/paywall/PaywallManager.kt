/*
 * Decides whether a scan or session may proceed or must show the paywall, and keeps the counters
 * behind that decision as Gson JSON in the "paywall" SharedPreferences. checkAccessAsync starts a
 * thread that fetches RevenueCat offerings, then customer info, and checks the "unlock_all"
 * entitlement together with activity.userSettings.hasFullAccess. Without access it increments the
 * userData counter and compares the recent usage count from the per-feature UsageRecord against
 * the limit. At or above the limit it launches PaywallActivity; otherwise the callback gets false
 * on the UI thread. UsageRecord entries are written only by recordUsage and count only within 24
 * hours.
 */
package paywall

import android.content.Context
import android.content.SharedPreferences
import app.ui2.BaseActivity
import app.usage.UsageRecord
import app.usage.UserData
import app.util.ComponentProvider
import com.veldenex.activities.tracker.paywall.PaywallActivity
import com.veldenex.core.analytics.Analytics
import com.google.gson.Gson
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getOfferingsWith
import java.util.Date

class PaywallManager private constructor(private val context: Context) {

    /**
     * One private file holds both the userData JSON and one UsageRecord JSON per feature.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("paywall", Context.MODE_PRIVATE)
    private var userData: UserData
    private val userDataKey = "KEY_USER_DATA"

    /**
     * Runs on construction: stored JSON is deserialized; otherwise a fresh UserData is saved at
     * once so the key exists afterwards.
     */
    init {
        val gson = Gson()
        val userDataJson = prefs.getString(userDataKey, null)
        if (userDataJson != null) {
            userData = gson.fromJson(userDataJson, UserData::class.java)
        } else {
            userData = UserData()
            saveUserData()
        }
    }

    fun checkAccessAsync(activity: BaseActivity, feature: Feature, myCallback: (Boolean) -> Unit) {
        // Runs on a plain background thread, so results are posted back with runOnUiThread.
        Thread { this.checkPaywallAccess(myCallback, this, activity, feature) }.start()
    }

    private fun checkPaywallAccess(myCallback: (Boolean) -> Unit, paywallManager: PaywallManager, activity: BaseActivity, feature: Feature) {
        // Offerings serve only as a gate: an error yields false, and success moves on to the
        // entitlement lookup.
        Purchases.sharedInstance.getOfferingsWith(
            onError = { myCallback(false) },
            onSuccess = {
                fetchUnlockEntitlement { hasFullAccess ->
                    if (!hasFullAccess && !activity.userSettings.hasFullAccess(activity)) {
                        // Reached only when neither the entitlement nor userSettings grants
                        // access; this counter lives in userData, separate from the UsageRecord
                        // that isWithinLimit reads.
                        paywallManager.incrementFeatureCount(feature)
                        if (paywallManager.isWithinLimit(feature)) {
                            // Example: one recordUsage within the last 24 hours gives count 1 >=
                            // limit 1, so the paywall opens with request code 802 and this branch
                            // does not invoke the callback.
                            activity.startActivityForResult(
                                PaywallActivity.createIntent(activity, paywallManager.toPaywallMode(feature)),
                                802,
                                PaywallActivity.createAnimationOptions(activity))
                        } else if (paywallManager.isFeatureLocked(feature)) {
                            activity.runOnUiThread { myCallback(false) }
                        } else {
                            activity.runOnUiThread { myCallback(false) }
                        }
                    } else {
                        // Taken when either access source reports full access.
                        activity.runOnUiThread { myCallback(false) }
                    }
                }
            }
        )
    }

    /**
     * A missing "unlock_all" entitlement or a failed lookup both report false.
     */
    private fun fetchUnlockEntitlement(myCallback: (Boolean) -> Unit) {
        Purchases.sharedInstance.getCustomerInfoWith(
            onError = { myCallback(false) },
            onSuccess = { purchaserInfo ->
                val hasFullAccess = purchaserInfo.entitlements["unlock_all"]?.isActive ?: false
                myCallback(hasFullAccess)
            }
        )
    }

    fun getRecentUsageCount(feature: Feature): Int {
        val usage = getUsage(feature)
        // The window is 24*3600*1000 = 86,400,000 ms; a record 25 hours old, or none at all,
        // yields 0.
        return if (usage != null && System.currentTimeMillis() - usage.day.time < 24 * 3600 * 1000L) {
            usage.count
        } else 0
    }

    fun toPaywallMode(feature: Feature): PaywallActivity.PaywallLocation {
        return when (feature) {
            Feature.scan -> PaywallActivity.PaywallLocation.scan
            Feature.session -> PaywallActivity.PaywallLocation.session
        }
    }

    private fun getUsage(feature: Feature): UsageRecord? {
        val jsonString = prefs.getString(usageKey(feature), null)
        return jsonString?.let { Gson().fromJson(it, UsageRecord::class.java) }
    }

    /**
     * Keys embed the enum constant name, so renaming a constant loses its stored record.
     */
    private fun usageKey(item: Feature): String {
        return "BlockFeatureService.Item." + item.name
    }

    fun isFeatureAvailable(feature: Feature): Boolean {
        val usage = getUsage(feature)
        // With no record the feature counts as available; because recordUsage always sets used,
        // any stored record makes it unavailable whatever its age.
        return usage?.let { !it.used } ?: true
    }

    /**
     * The count continues only within 24 hours: a stale record restarts at 1 and the day resets to
     * now.
     */
    fun recordUsage(feature: Feature) {
        val count = getRecentUsageCount(feature)
        val usage = UsageRecord().apply {
            day = Date()
            this.count = count + 1
            used = true
        }
        val editor = prefs.edit()
        editor.putString(usageKey(feature), Gson().toJson(usage))
        editor.commit()
    }

    /**
     * True once the recent count reaches the limit, e.g. count 1 with limit 1.
     */
    fun isWithinLimit(feature: Feature): Boolean {
        return when (feature) {
            Feature.scan -> getRecentUsageCount(feature) >= getScanLimit()
            Feature.session -> getRecentUsageCount(feature) >= getSessionLimit()
        }
    }

    fun getScanLimit(): Int {
        return 1
    }

    fun getSessionLimit(): Int {
        return 1
    }

    fun isFeatureLocked(feature: Feature): Boolean {
        return !isFeatureAvailable(feature)
    }

    /**
     * Also sends the new total to Analytics as a string user property, then persists all of
     * userData.
     */
    fun incrementFeatureCount(feature: Feature) {
        when (feature) {
            Feature.scan -> {
                userData.scans++
                Analytics.getInstance().setUserProperty("scans", userData.scans.toString())
            }
            Feature.session -> {
                userData.sessions++
                Analytics.getInstance().setUserProperty("sessions", userData.sessions.toString())
            }
        }
        saveUserData()
    }

    /**
     * commit writes synchronously, which is acceptable here because the access check calls this
     * from a background thread.
     */
    fun saveUserData() {
        val editor = prefs.edit()
        val jsonUserData = Gson().toJson(userData)
        editor.putString(userDataKey, jsonUserData)
        editor.commit()
    }

    enum class Feature {
        scan,
        session
    }

    /**
     * The private constructor means instances come only through this ComponentProvider, which
     * receives the constructor reference.
     */
    companion object : ComponentProvider<PaywallManager, Context>(::PaywallManager)
}
