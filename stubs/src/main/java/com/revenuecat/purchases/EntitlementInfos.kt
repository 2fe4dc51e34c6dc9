/*
 * Stand-in for RevenueCat's EntitlementInfos (com.revenuecat.purchases:purchases): entitlements by identifier.
 */
package com.revenuecat.purchases

class EntitlementInfos(private val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}
