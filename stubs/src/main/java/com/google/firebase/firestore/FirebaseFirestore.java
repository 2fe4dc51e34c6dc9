/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, served by no registry): the entry point of
 * the in-process DocumentStore. Obfuscated names the callers also write: j() = getInstance(), b() = collection();
 * d() and f() take the client off and back on line, which the local store never is.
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

    /** getInstance() */
    public static FirebaseFirestore j() {
        return INSTANCE;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(DocumentStore.collectionPath(path));
    }

    /** collection(String) */
    public CollectionReference b(String path) {
        return collection(path);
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

    /** disableNetwork() */
    public Task<Void> d() {
        return Tasks.forResult(null);
    }

    /** enableNetwork() */
    public Task<Void> f() {
        return Tasks.forResult(null);
    }
}
