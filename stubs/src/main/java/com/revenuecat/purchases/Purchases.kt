/*
 * Stand-in for RevenueCat's Purchases (com.revenuecat.purchases:purchases; its code needs the Play Store billing
 * service and the INTERNET permission, neither of which this host has). There is no store here, so it answers as an
 * unpaid customer: no active entitlements, no offerings, restore finds nothing, a purchase fails. Only a test may set
 * another answer, through setStoreStateForTests. Answers arrive on the main thread, as the library's do.
 */
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback

class Purchases private constructor(val configuration: PurchasesConfiguration) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var customerInfo = CustomerInfo(EntitlementInfos(emptyMap()))
    private var offerings = Offerings(null, emptyMap())

    /** No store account to switch to: whoever logs in, the customer stays as answered above. */
    fun logIn(appUserID: String) {
        log("logIn $appUserID")
    }

    fun getOfferings(listener: ReceiveOfferingsCallback) {
        val answer = offerings
        post { listener.onReceived(answer) }
    }

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        val answer = customerInfo
        post { callback.onReceived(answer) }
    }

    /** No store holds a purchase to restore: the customer comes back as it is. */
    fun restorePurchases(callback: ReceiveCustomerInfoCallback) {
        getCustomerInfo(callback)
    }

    internal fun post(answer: () -> Unit) {
        mainHandler.post(answer)
    }

    internal fun log(message: String) {
        if (debugLogsEnabled) Log.d("Purchases", message)
    }

    companion object {
        private var instance: Purchases? = null

        @JvmStatic
        var debugLogsEnabled = false

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases.configure has not been called")

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases {
            val purchases = Purchases(configuration)
            instance = purchases
            return purchases
        }

        /** For tests only (no app code calls it): the entitlements that are active and the offerings on sale. */
        @JvmStatic
        fun setStoreStateForTests(activeEntitlements: Set<String>, offerings: Offerings) {
            sharedInstance.customerInfo = CustomerInfo(EntitlementInfos(activeEntitlements.associateWith { EntitlementInfo(true) }))
            sharedInstance.offerings = offerings
        }
    }
}
