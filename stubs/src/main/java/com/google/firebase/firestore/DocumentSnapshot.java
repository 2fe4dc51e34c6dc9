/*
 * Stand-in for Cloud Firestore (served by no registry): the fields of one document as read from the in-process
 * DocumentStore (none when it doesn't exist). Two snapshots are equal when path and fields are.
 */
package com.google.firebase.firestore;

import java.util.Map;
import java.util.Objects;

public class DocumentSnapshot {

    final String path;
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public DocumentReference getReference() {
        return new DocumentReference(path);
    }

    /** The document as an object of the given class, or null when it doesn't exist. */
    public <T> T toObject(Class<T> type) {
        return data == null ? null : DocumentMapper.decode(data, type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentSnapshot && path.equals(((DocumentSnapshot) other).path)
            && Objects.equals(data, ((DocumentSnapshot) other).data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, data);
    }
}
