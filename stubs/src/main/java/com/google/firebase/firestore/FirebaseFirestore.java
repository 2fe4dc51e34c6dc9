/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, served by no registry): the entry point of
 * the in-process DocumentStore. disableNetwork() and enableNetwork() take the client off and back on line, which the
 * local store never is.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(DocumentStore.collectionPath(path));
    }

    public Query collectionGroup(String collectionId) {
        return new Query(DocumentStore.normalize(collectionId), true);
    }

    public DocumentReference document(String path) {
        return new DocumentReference(path);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    public Task<Void> disableNetwork() {
        return Tasks.forResult(null);
    }

    public Task<Void> enableNetwork() {
        return Tasks.forResult(null);
    }
}
