/*
 * Stand-in for Firebase Auth (served by no registry): the failure for a password shorter than six characters.
 */
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends Exception {

    FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
