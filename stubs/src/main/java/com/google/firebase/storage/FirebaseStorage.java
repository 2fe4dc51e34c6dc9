/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, served by no registry), FirebaseStorage:
 * the bucket is the folder "storage" in the running application's files directory. f() = getInstance(),
 * l(String) = getReference(String).
 */
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /** getInstance() */
    public static FirebaseStorage f() {
        return new FirebaseStorage(new File(ActivityThread.currentApplication().getFilesDir(), "storage"));
    }

    /** getReference(String) */
    public StorageReference l(String path) {
        return new StorageReference(new File(root, path));
    }
}
