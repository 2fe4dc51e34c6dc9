/*
 * Stand-in for Cloud Firestore (served by no registry): one document of the in-process DocumentStore, by path.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = DocumentStore.documentPath(path);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public Task<Void> set(Object data, SetOptions options) {
        DocumentStore.getInstance().write(path, DocumentStore.toFields(data), options.isMerge());
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        DocumentStore.getInstance().delete(path);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return DocumentStore.getInstance().listen(this::snapshot, listener);
    }

    private DocumentSnapshot snapshot() {
        return new DocumentSnapshot(path, DocumentStore.getInstance().read(path));
    }
}
