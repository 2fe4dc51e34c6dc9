/*
 * Stand-in for RevenueCat's StoreTransaction (com.revenuecat.purchases:purchases): a completed purchase. Without a
 * store, the stand-in never completes one.
 */
package com.revenuecat.purchases.models

class StoreTransaction private constructor()
