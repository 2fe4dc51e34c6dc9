/*
 * Stand-in for RevenueCat's PricingPhase (com.revenuecat.purchases:purchases): one phase's length and price.
 */
package com.revenuecat.purchases.models

class PricingPhase(val billingPeriod: Period, val price: Price)
