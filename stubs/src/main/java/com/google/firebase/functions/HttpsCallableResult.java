/*
 * Stand-in for Cloud Functions for Firebase (served by no registry): what a callable function returned.
 */
package com.google.firebase.functions;

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
