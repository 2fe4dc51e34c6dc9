/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage, served by no registry), FirebaseStorage
 * under the obfuscated name the callers write: the bucket is the folder "storage" in the running application's files
 * directory. f() = getInstance(), l(String) = getReference(String).
 */
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class a_2 {

    private final File root;

    private a_2(File root) {
        this.root = root;
    }

    /** getInstance() */
    public static a_2 f() {
        return new a_2(new File(ActivityThread.currentApplication().getFilesDir(), "storage"));
    }

    /** getReference(String) */
    public d_2 l(String path) {
        return new d_2(new File(root, path));
    }
}
