package app.util;

import java.io.FileInputStream;

/**
 * Handles completion of a file upload. On success it removes the pending record, then closes the
 * stream. On failure the record stays for the next sync.
 */
class UploadFileCallback implements com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.storage.UploadTask.TaskSnapshot> {
    final UploadFileTask task;
    final FileInputStream stream;

    UploadFileCallback(UploadFileTask task, FileInputStream stream) {
        this.task = task;
        this.stream = stream;
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.storage.UploadTask.TaskSnapshot> result) {
        if (result.isSuccessful()) {
            try {
                this.task.manager.removeOfflineFile(this.task.context, this.task.key);
                this.stream.close();
            } catch (Throwable e) {
                this.task.fail(null, e);
            }
            this.task.succeed(null);
        }
        else {
            this.task.fail(null, result.getException());
        }
    }
}
