/*
 * Stand-in for Cloud Firestore (served by no registry): the error a snapshot listener may receive. The in-process
 * store has no failing reads, so it never raises one.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
