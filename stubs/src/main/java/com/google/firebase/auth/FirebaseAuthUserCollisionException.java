/*
 * Stand-in for Firebase Auth (served by no registry): the failure for a credential (such as an email address) that
 * another account already holds.
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {

    private final String email;

    FirebaseAuthUserCollisionException(String message, String email) {
        super(message);
        this.email = email;
    }

    /** The address already in use, when the credential had one. */
    public String getEmail() {
        return email;
    }
}
