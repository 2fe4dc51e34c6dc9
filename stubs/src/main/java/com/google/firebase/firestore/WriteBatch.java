/*
 * Stand-in for Cloud Firestore's WriteBatch (served by no registry): the writes
 * collected here reach the in-process DocumentStore together, at commit().
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    private final List<Write> writes = new ArrayList<>();

    public WriteBatch set(DocumentReference reference, Object data, SetOptions options) {
        writes.add(new Write(reference.getPath(), DocumentStore.toFields(data), options.isMerge()));
        return this;
    }

    public WriteBatch delete(DocumentReference reference) {
        writes.add(new Write(reference.getPath(), null, false));
        return this;
    }

    public Task<Void> commit() {
        DocumentStore store = DocumentStore.getInstance();
        synchronized (store) {
            for (Write write : writes) {
                if (write.fields == null) {
                    store.delete(write.path);
                } else {
                    store.write(write.path, write.fields, write.merge);
                }
            }
        }
        return Tasks.forResult(null);
    }

    private static final class Write {
        final String path;
        final Map<String, Object> fields;
        final boolean merge;

        Write(String path, Map<String, Object> fields, boolean merge) {
            this.path = path;
            this.fields = fields;
            this.merge = merge;
        }
    }
}
