/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, served by no registry): the in-process
 * document store that FirebaseFirestore, DocumentReference, Query, the WriteBatch and the Cloud Functions stand-in
 * work on. Documents are kept by path as maps of field values; snapshot listeners hear of every change on the main
 * thread. There is one store per running application, so a new process (or a new test application) starts empty.
 */
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class DocumentStore {

    private static DocumentStore instance;

    private final Application application;
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch<?>> watches = new CopyOnWriteArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean checkPosted;

    private DocumentStore(Application application) {
        this.application = application;
    }

    public static synchronized DocumentStore getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new DocumentStore(application);
        }
        return instance;
    }

    /** The stored fields of a document object or map: what set() and a batch write. */
    public static Map<String, Object> toFields(Object data) {
        return DocumentMapper.encodeDocument(data);
    }

    /** A copy of the document's fields, or null when there is no such document. */
    public synchronized Map<String, Object> read(String path) {
        Map<String, Object> fields = documents.get(documentPath(path));
        return fields == null ? null : copy(fields);
    }

    /** The paths of all stored documents. */
    public synchronized List<String> paths() {
        return new ArrayList<>(documents.keySet());
    }

    /** Replaces the document, or with merge sets only the given fields (nested maps field by field). */
    public synchronized void write(String path, Map<String, Object> fields, boolean merge) {
        path = documentPath(path);
        Map<String, Object> existing = documents.get(path);
        Map<String, Object> next = merge && existing != null ? existing : new LinkedHashMap<>();
        mergeInto(next, copy(fields));
        documents.put(path, next);
        changed();
    }

    public synchronized void delete(String path) {
        if (documents.remove(documentPath(path)) != null) {
            changed();
        }
    }

    /** Documents of one collection, or of every collection with that id when group is set. */
    synchronized Map<String, Map<String, Object>> documentsOf(String collection, boolean group) {
        Map<String, Map<String, Object>> found = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
            String path = document.getKey();
            String parent = path.substring(0, path.lastIndexOf('/'));
            boolean inside = group ? parent.equals(collection) || parent.endsWith("/" + collection)
                                   : parent.equals(collection);
            if (inside) {
                found.put(path, copy(document.getValue()));
            }
        }
        return found;
    }

    /** Delivers the first snapshot, then each one that differs from the last delivered. */
    <T> ListenerRegistration listen(Supplier<T> snapshot, EventListener<T> listener) {
        Watch<T> watch = new Watch<>(snapshot, listener);
        watches.add(watch);
        mainThread.post(watch::check);
        return watch;
    }

    private void changed() {
        if (checkPosted || watches.isEmpty()) {
            return;
        }
        checkPosted = true;
        mainThread.post(() -> {
            synchronized (DocumentStore.this) {
                checkPosted = false;
            }
            for (Watch<?> watch : watches) {
                watch.check();
            }
        });
    }

    static String normalize(String path) {
        StringBuilder normalized = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (normalized.length() > 0) {
                    normalized.append('/');
                }
                normalized.append(segment);
            }
        }
        return normalized.toString();
    }

    static String documentPath(String path) {
        String normalized = normalize(path);
        if (normalized.isEmpty() || normalized.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Not a document path: " + path);
        }
        return normalized;
    }

    static String collectionPath(String path) {
        String normalized = normalize(path);
        if (normalized.split("/").length % 2 != 1) {
            throw new IllegalArgumentException("Not a collection path: " + path);
        }
        return normalized;
    }

    @SuppressWarnings("unchecked")
    private static void mergeInto(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> field : source.entrySet()) {
            Object current = target.get(field.getKey());
            if (field.getValue() instanceof Map && current instanceof Map) {
                mergeInto((Map<String, Object>) current, (Map<String, Object>) field.getValue());
            } else {
                target.put(field.getKey(), field.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <V> V copy(V value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> field : ((Map<String, Object>) value).entrySet()) {
                copy.put(field.getKey(), copy(field.getValue()));
            }
            return (V) copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (List<Object>) value) {
                copy.add(copy(element));
            }
            return (V) copy;
        }
        if (value instanceof Date) {
            return (V) new Date(((Date) value).getTime());
        }
        return value;
    }

    private final class Watch<T> implements ListenerRegistration {
        final Supplier<T> snapshot;
        final EventListener<T> listener;
        T last;
        boolean delivered;
        volatile boolean removed;

        Watch(Supplier<T> snapshot, EventListener<T> listener) {
            this.snapshot = snapshot;
            this.listener = listener;
        }

        /** Runs on the main thread only. */
        void check() {
            if (removed) {
                return;
            }
            T now = snapshot.get();
            if (delivered && now.equals(last)) {
                return;
            }
            delivered = true;
            last = now;
            listener.onEvent(now, null);
        }

        @Override
        public void remove() {
            removed = true;
            watches.remove(this);
        }
    }
}
