/*
 * Final class with no members, so it holds no state or behavior.
 */
package com.veldenex.core.analytics;

public final class AnalyticsUtils {

}
