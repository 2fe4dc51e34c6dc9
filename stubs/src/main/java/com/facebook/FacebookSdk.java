/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core; its provider that starts it never
 * runs on this host, and it needs the INTERNET permission): the application context it hands out is the running
 * application.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
