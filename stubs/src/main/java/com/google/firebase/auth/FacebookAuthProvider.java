/*
 * Stand-in for Firebase Auth (served by no registry): a Facebook credential; the stand-in knows the account by the
 * access token that Facebook login handed over.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
