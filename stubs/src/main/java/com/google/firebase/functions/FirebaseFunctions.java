/*
 * Stand-in for Cloud Functions for Firebase (com.google.firebase:firebase-functions, served by no registry): hands out
 * the callable functions, which run in process on the Firestore stand-in (see HttpsCallableReference).
 */
package com.google.firebase.functions;

public class FirebaseFunctions {

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
