/*
 * Stand-in for Firebase Auth (served by no registry): a Google credential; the stand-in knows the account by the
 * ID token that Google sign-in handed over.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
