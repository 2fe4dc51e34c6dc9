/*
 * Stand-in for Cloud Firestore (served by no registry): receives each snapshot of a watched document or query.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
