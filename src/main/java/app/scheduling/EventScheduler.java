/*
 * Extends WorkScheduler with two schedule methods that take a TransportContext and a count, one of
 * them also taking a boolean flag.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public interface EventScheduler extends WorkScheduler {
    void schedule(TransportContext eventRecord, int count);

    void scheduleWithFlag(TransportContext eventRecord, int count, boolean flag);
}
