/*
 * Relays a Firestore write's result to its WriteJob: success completes the job with its document,
 * failure fails it with the task's exception.
 */
package com.veldenex.core.db;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class WriteCallback implements OnCompleteListener<Void> {

    final WriteJob job;

    WriteCallback(WriteJob job) {
        this.job = job;
    }

    @Override
    public void onComplete(Task<Void> task) {

        if (task.isSuccessful()) {
            // complete marks the document as stored again, then succeeds.
            job.complete(job.owner);
        } else {
            job.fail(job.owner, task.getException());
        }
    }
}
