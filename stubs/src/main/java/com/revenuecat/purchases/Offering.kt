/*
 * Stand-in for RevenueCat's Offering (com.revenuecat.purchases:purchases): its monthly and annual packages.
 */
package com.revenuecat.purchases

class Offering(val monthly: Package?, val annual: Package?)
