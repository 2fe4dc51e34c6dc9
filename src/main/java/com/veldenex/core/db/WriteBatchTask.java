/*
 * Writes the held documents to Firestore as merges, in chunks of at most MAX_DOCUMENTS_PER_BATCH,
 * with one WriteBatch commit per chunk. With awaitEach, each commit reports to a
 * WriteBatchListener, which tallies finished and succeeded commits under the lock. It succeeds
 * only when every chunk succeeded, and otherwise fails with the last recorded exception. Without
 * awaitEach, success is signalled once the final commit is issued.
 */
package com.veldenex.core.db;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.concurrent.locks.ReentrantLock;


/** Class used to do a batch write */
class WriteBatchTask extends app.tasks.Task<BVDocuments> {

    /**
     * Shared with WriteBatchListener callbacks, which update the counters and failure while
     * holding it.
     */
    ReentrantLock lock = new ReentrantLock();

    final BVDocuments documents;
    final boolean awaitEach;
    int batchCount;
    int finishedCount;
    int succeededCount;
    Throwable failure;

    WriteBatchTask(BVDocuments documents, boolean awaitEach) {
        this.documents = documents;
        this.awaitEach = awaitEach;
    }

    @Override
    public String getName() {
        StringBuilder builder = new StringBuilder();
        builder.append("write batch");
        for (BVDocument document : documents) {
            builder.append("\n");
            builder.append(document.getDocumentId());
        }
        return builder.toString();
    }

    @Override
    public app.tasks.Task<BVDocuments> start2(BVDocuments input) {
        super.start2(input);
        int count = documents.size();
        // With no documents there would be no commit and no listener, so the task must complete
        // here.
        if (count == 0) {
            succeed(documents);
            return (this);
        }
        batchCount = (count + BVDocuments.MAX_DOCUMENTS_PER_BATCH - 1)
            / BVDocuments.MAX_DOCUMENTS_PER_BATCH;
        for (int batchIndex = 0; batchIndex < batchCount; ++batchIndex) {
            int start = batchIndex * BVDocuments.MAX_DOCUMENTS_PER_BATCH;
            int end = Math.min(
                count,
                (batchIndex + 1) * BVDocuments.MAX_DOCUMENTS_PER_BATCH);
            WriteBatch batch = FirebaseFirestore.getInstance().batch();
            BVDocument document = null;
            for (int docIndex = start; docIndex < end; ++docIndex) {
                document = documents.get(docIndex);
                DocumentReference reference
                        = FirebaseFirestore.getInstance().document(document.getDocumentId());
                document.setDocumentIsInDatabase(true);
                // Merge leaves untouched any stored fields that this object does not set, and the
                // in-database flag is raised before the commit finishes.
                batch.set(reference, document, SetOptions.merge());
            }
            Task<Void> task = batch.commit();
            if (awaitEach) {
                task.addOnCompleteListener(new WriteBatchListener(this));
            } else if (batchIndex == batchCount -1) {
                succeed(documents);
            }
        }
        return (this);
    }
}
