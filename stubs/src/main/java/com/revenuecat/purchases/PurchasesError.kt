/*
 * Stand-in for RevenueCat's PurchasesError (com.revenuecat.purchases:purchases): why the Purchases stand-in refused.
 */
package com.revenuecat.purchases

class PurchasesError(val message: String) {
    override fun toString() = "PurchasesError($message)"
}
