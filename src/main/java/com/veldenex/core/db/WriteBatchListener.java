package com.veldenex.core.db;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Class used internally by WriteBatchTask to get onComplete notification */
class WriteBatchListener implements OnCompleteListener<Void> {
    final WriteBatchTask batch;

    WriteBatchListener(WriteBatchTask batch) {
        this.batch = batch;
    }
    /**
     * This method is invoked when an asynchronous operation completes.
     *
     * @param task The result of the asynchronous operation.
     */
    @Override
    public void onComplete(Task<Void> task) {
        try {
            // The lock guards the counters because commits can complete on different threads.
            batch.lock.lock();
            batch.finishedCount++;
            if (task.isSuccessful() == true) {
                batch.succeededCount++;
            } else {
                // Only the last failure is kept and reported.
                batch.failure = task.getException();
            }
            // Exactly one of succeed or fail is called, when the last batch finishes. All
            // documents are reported either way.
            if (batch.finishedCount == batch.batchCount) {
                if (batch.succeededCount == batch.batchCount) {
                    batch.succeed(batch.documents);
                } else {
                    batch.fail(batch.documents, batch.failure);
                }
            }
        } finally {
            batch.lock.unlock();
        }
    }
}
