/*
 * Stand-in for Cloud Firestore (served by no registry): stops a snapshot listener.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
