/*
 * Stand-in for Firebase Auth (served by no registry): the failure for no account for the credential, or one that is not the signed-in user's.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends Exception {

    FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
