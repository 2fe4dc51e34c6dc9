/*
 * Stand-in for Cloud Storage for Firebase (served by no registry), UploadTask under the obfuscated name the callers
 * write; b_2 is its TaskSnapshot, the result of a finished upload (callers only check that there is one).
 */
package com.google.firebase.storage;

public class q_2 {

    private q_2() {
    }

    public static class b_2 {

        b_2() {
        }
    }
}
