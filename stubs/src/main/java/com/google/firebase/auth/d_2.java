/*
 * Stand-in for Firebase Auth (served by no registry): the result of a sign-in, under the obfuscated name some callers
 * write; AuthResult is the same thing under its own name.
 */
package com.google.firebase.auth;

public interface d_2 {

    /** getUser() */
    FirebaseUser G();
}
