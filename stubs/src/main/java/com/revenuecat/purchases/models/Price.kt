/*
 * Stand-in for RevenueCat's Price (com.revenuecat.purchases:purchases): the price as shown and in millionths.
 */
package com.revenuecat.purchases.models

class Price(val formatted: String, val amountMicros: Long)
