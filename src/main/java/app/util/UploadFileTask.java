package app.util;

import android.content.Context;

import app.tasks.Task;

import com.veldenex.core.db.BVDocument;

import java.io.File;
import java.io.FileInputStream;
import util.DeviceUtils;

/**
 * Uploads one local file to storage under key. The file is recorded as pending before any other
 * step, so being offline or an interrupted upload leaves it for the next sync.
 */
class UploadFileTask extends Task<BVDocument> {

    final UploadManager manager;
    final File file;
    final Context context;
    final String key;

    UploadFileTask(UploadManager manager, File file, Context ctx, String key) {
        this.manager = manager;
        this.file = file;
        this.context = ctx;
        this.key = key;
    }

    @Override
    public String getName() {
        return "UploadFile "+this.file.length()/1024.0F+" KB";
    }

    @Override
    public Task<BVDocument> start2(BVDocument input) {
        super.start2(input);

        try {
            this.manager.addOfflineFile(this.context, this.key, this.file.getAbsolutePath());

            if (!this.file.exists()) {
                // A missing file can never upload, so its record is dropped instead of being
                // retried.
                this.manager.removeOfflineFile(this.context, this.key);
                this.fail(null, new Throwable("BV:File not found"));
                return this;
            }

            boolean offlineMode = DeviceUtils.isOffline(context);
            // Offline counts as success; the recorded entry is uploaded by a later sync.
            if (offlineMode) {
                this.succeed(null);
                return this;
            }

            com.google.firebase.storage.StorageReference storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference(this.key);

            // Closed by UploadFileCallback after a successful upload.
            FileInputStream stream = new FileInputStream(this.file);
            storageRef.putStream(stream).addOnCompleteListener(new UploadFileCallback(this, stream));
        } catch (Throwable err) {
            this.fail(null, err);
        }

        return this;
    }

}
