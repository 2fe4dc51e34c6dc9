/*
 * Stand-in for RevenueCat's Offerings (com.revenuecat.purchases:purchases): the current offering and all of them by
 * identifier.
 */
package com.revenuecat.purchases

class Offerings(val current: Offering?, val all: Map<String, Offering>)
