/*
 * Schedules work for every TransportContext that the event store reports as active. start hands
 * the job to the executor, which runs it inside the guard's critical section, where each context
 * is passed to the scheduler with a count of 1.
 */
package app.scheduling;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class EventUploader {

    private final Executor executor;
    private final EventStore eventStore;
    private final EventScheduler scheduler;
    private final SynchronizationGuard transactionRunner;

    EventUploader(Executor executor, EventStore eventStore, EventScheduler scheduler, SynchronizationGuard transactionRunner) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.transactionRunner = transactionRunner;
    }

    private Object runUploads() {
        for (TransportContext eventRecord : this.eventStore.loadActiveContexts()) {
            this.scheduler.schedule(eventRecord, 1);
        }
        // The null return only satisfies runCriticalSection, which expects the critical section to
        // produce a value.
        return null;
    }

    private void scheduleUploads() {
        this.transactionRunner.runCriticalSection(() -> {
            return runUploads();
        });
    }

    public void start() {
        // start returns at once; the store read and the scheduling happen later on the executor.
        this.executor.execute(() -> {
            scheduleUploads();
        });
    }
}
