/*
 * Stand-in for Cloud Storage for Firebase (served by no registry), UploadTask; TaskSnapshot is the result of a finished
 * upload (callers only check that there is one).
 */
package com.google.firebase.storage;

public class UploadTask {

    private UploadTask() {
    }

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
