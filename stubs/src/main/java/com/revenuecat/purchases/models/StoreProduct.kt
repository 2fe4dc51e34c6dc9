/*
 * Stand-in for RevenueCat's StoreProduct (com.revenuecat.purchases:purchases): a store product's id, price,
 * subscription period (null for a one-time product) and its default subscription option.
 */
package com.revenuecat.purchases.models

class StoreProduct(val sku: String, val price: Price, val period: Period?, val defaultOption: SubscriptionOption?)
