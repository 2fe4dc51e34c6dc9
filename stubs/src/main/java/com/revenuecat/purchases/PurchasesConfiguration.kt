/*
 * Stand-in for RevenueCat's PurchasesConfiguration (com.revenuecat.purchases:purchases): what Purchases.configure is
 * given.
 */
package com.revenuecat.purchases

import android.content.Context

class PurchasesConfiguration(val context: Context, val apiKey: String) {

    class Builder(private val context: Context, private val apiKey: String) {
        fun build() = PurchasesConfiguration(context, apiKey)
    }
}
