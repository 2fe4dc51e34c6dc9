package app.coroutine;

import java.util.concurrent.CancellationException;

import jobs.Job;

public final class JobCancel {
    public static final void cancelJob(Job $this$cancelJob, CancellationException cause) {
        // Static form of an extension on Job; it passes the job and the cause unchanged to
        // CoroutineJobs.cancel.
        CoroutineJobs.cancel($this$cancelJob, cause);
    }
}
