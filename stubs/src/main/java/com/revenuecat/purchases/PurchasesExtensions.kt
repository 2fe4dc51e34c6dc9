/*
 * Stand-in for RevenueCat's Kotlin callbacks (com.revenuecat.purchases:purchases): lambdas in place of the callback
 * interfaces of the Purchases stand-in. Without a store, a purchase always fails.
 */
package com.revenuecat.purchases

import android.app.Activity
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreTransaction

fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) {
    val fail = onError
    val succeed = onSuccess
    getOfferings(object : ReceiveOfferingsCallback {
        override fun onReceived(offerings: Offerings) = succeed(offerings)
        override fun onError(error: PurchasesError) = fail(error)
    })
}

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) {
    val fail = onError
    val succeed = onSuccess
    getCustomerInfo(object : ReceiveCustomerInfoCallback {
        override fun onReceived(customerInfo: CustomerInfo) = succeed(customerInfo)
        override fun onError(error: PurchasesError) = fail(error)
    })
}

@Suppress("UNUSED_PARAMETER")
fun Purchases.purchasePackageWith(
    activity: Activity,
    packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (StoreTransaction, CustomerInfo) -> Unit
) {
    log("purchase failed: the store is not available")
    post { onError(PurchasesError("The store is not available: nothing can be bought here"), false) }
}
