/*
 * Stand-in for Firebase Auth (served by no registry): UserInfo, one sign-in provider of a user, under the obfuscated
 * name the callers write.
 */
package com.google.firebase.auth;

public class z_2 {

    private final String providerId;

    z_2(String providerId) {
        this.providerId = providerId;
    }

    /** getProviderId() */
    public String u() {
        return providerId;
    }
}
