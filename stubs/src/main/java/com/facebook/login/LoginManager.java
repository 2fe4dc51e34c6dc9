/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login), a sign-in service that can't be
 * had here: no Facebook app or account is on this host, so every login fails, and the callback registered last is
 * told so on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        failLogin();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        failLogin();
    }

    /** No one is logged in to Facebook here. */
    public void logOut() {
    }

    private void failLogin() {
        final FacebookCallback<LoginResult> answer = callback;
        if (answer == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                answer.onError(new FacebookException("Facebook login is not available on this device"));
            }
        });
    }
}
