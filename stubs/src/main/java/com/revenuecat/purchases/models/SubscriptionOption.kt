/*
 * Stand-in for RevenueCat's SubscriptionOption (com.revenuecat.purchases:purchases): its free trial and introductory
 * phases, if any.
 */
package com.revenuecat.purchases.models

class SubscriptionOption(val freePhase: PricingPhase?, val introPhase: PricingPhase?)
