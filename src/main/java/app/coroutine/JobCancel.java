package app.coroutine;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class JobCancel {
    public static final void cancelJob(Job $this$cancelJob, CancellationException cause) {
        // Static form of an extension on Job; it passes the job and the cause unchanged to
        // JobKt.cancel.
        JobKt.cancel($this$cancelJob, cause);
    }
}
