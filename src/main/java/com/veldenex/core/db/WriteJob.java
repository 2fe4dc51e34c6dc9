package com.veldenex.core.db;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import app.util.ImageUrlCache;

/**
 * Default document write {@link Job}. This job places its owner
 * {@link BVDocument} in the database at its document ID, merging with the stored data.
 * <p>
 */
class WriteJob extends app.tasks.Task<BVDocument> {

    final BVDocument owner;

    final boolean waitForServer;

    /**
     * Creates the job.
     * <p>
     *
     * @param doc   the document to insert
     * @param wait  if true, wait until the database informs us that the doc was
     *              inserted
     */
    WriteJob(BVDocument doc, boolean wait) {

        owner         = doc;
        waitForServer = wait;
    }

    @Override
    public String getName() {
        // Uses the concrete document class, so each document type is named in the job name.
        return "write " + owner.getClass().getSimpleName();
    }

    @Override
    public app.tasks.Task<BVDocument> start2(BVDocument input) {

        super.start2(input);

        // optimistic handling of cache update
        owner.mIsInDatabase = true;
        ImageUrlCache.cacheDocument(owner);

        // write the document, merging with the stored data
        Task<Void> fs_task = FirebaseFirestore.getInstance().document(owner.getDocumentId()).set(owner, SetOptions.merge());

        // Without waiting, the owner is reported as saved at once while the write goes on in the
        // background.
        if (!waitForServer) {
            complete(owner);
        } else {
            fs_task.addOnCompleteListener(new WriteCallback(this));
        }

        return this;
    }

    /**
     * Shared success path for both modes. An exception while marking the document as stored
     * becomes a job failure instead.
     */
    protected void complete(BVDocument doc) {

        try {

            doc.setDocumentIsInDatabase(true);
        } catch (Throwable ex) {

            fail(null, ex);
            return;
        }

        super.succeed(doc);
    }
}
