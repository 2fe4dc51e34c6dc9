/*
 * Stand-in for Firebase Auth (served by no registry): an email and password credential.
 */
package com.google.firebase.auth;

import java.util.Locale;

public class EmailAuthCredential extends AuthCredential {

    final String email;
    final String password;

    EmailAuthCredential(String email, String password) {
        super(EmailAuthProvider.PROVIDER_ID, email.trim().toLowerCase(Locale.ROOT));
        this.email = email.trim();
        this.password = password;
    }
}
