/*
 * Stand-in for RevenueCat's Period (com.revenuecat.purchases:purchases): a length of time as an ISO 8601 duration.
 */
package com.revenuecat.purchases.models

class Period(val iso8601: String)
