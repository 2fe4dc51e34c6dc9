/*
 * Stand-in for RevenueCat's EntitlementInfo (com.revenuecat.purchases:purchases): whether an entitlement is active.
 */
package com.revenuecat.purchases

class EntitlementInfo(val isActive: Boolean)
