/*
 * String keys for tracked events: the subscription screen and its button taps, new subscriptions,
 * OCR use, and the start and end of reading sessions. Each value repeats its constant's name
 * behind a shared prefix.
 */
package com.veldenex.core.analytics;

public class MyAdjustEvents {
    public static final String SUBSCRIPTION_SCREEN = "ADJUST_EVENT_TOKEN_SUBSCRIPTION_SCREEN";
    public static final String CANCEL_SUBSCRIBE = "ADJUST_EVENT_TOKEN_CANCEL_SUBSCRIBE";
    public static final String CLICK_SUBSCRIBE = "ADJUST_EVENT_TOKEN_CLICK_SUBSCRIBE";
    public static final String CLICK_NO_THANKS = "ADJUST_EVENT_TOKEN_CLICK_NO_THANKS";
    public static final String NEW_SUBSCRIPTION = "ADJUST_EVENT_TOKEN_NEW_SUBSCRIPTION";
    public static final String SUBSCRIPTION_SCREEN_ONBOARDING = "ADJUST_EVENT_TOKEN_SUBSCRIPTION_SCREEN_ONBOARDING";
    public static final String NEW_OCR = "ADJUST_EVENT_TOKEN_NEW_OCR";
    public static final String NEW_READING_SESSION = "ADJUST_EVENT_TOKEN_NEW_READING_SESSION";
    public static final String END_READING_SESSION = "ADJUST_EVENT_TOKEN_END_READING_SESSION";
}
