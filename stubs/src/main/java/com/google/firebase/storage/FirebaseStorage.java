/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, served by no registry), FirebaseStorage:
 * the bucket is the folder "storage" in the running application's files directory.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(ActivityThread.currentApplication().getFilesDir(), "storage"));
    }

    public StorageReference getReference(String path) {
        return new StorageReference(new File(root, path));
    }
}
