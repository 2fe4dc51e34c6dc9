/*
 * Stand-in for Firebase Auth (served by no registry): one sign-in provider of a user.
 */
package com.google.firebase.auth;

public class UserInfo {

    private final String providerId;

    UserInfo(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }
}
