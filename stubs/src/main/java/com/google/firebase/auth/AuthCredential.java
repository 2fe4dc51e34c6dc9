/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth, served by no registry): proof of an account with one
 * sign-in provider ("password", "google.com", "facebook.com"): the provider's token, or an email and password.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String identifier;

    AuthCredential(String provider, String identifier) {
        this.provider = provider;
        this.identifier = identifier;
    }

    /** The key of the account this credential names, within the stand-in's accounts. */
    String accountKey() {
        return provider + ":" + identifier;
    }
}
