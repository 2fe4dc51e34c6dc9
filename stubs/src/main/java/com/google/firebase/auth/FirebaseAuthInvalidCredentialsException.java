/*
 * Stand-in for Firebase Auth (served by no registry): the failure for a malformed email address, a wrong password or an unusable credential.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends Exception {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
