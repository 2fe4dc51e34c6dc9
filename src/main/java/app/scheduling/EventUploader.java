package app.scheduling;

import java.util.concurrent.Executor;

import persistence.EventStore;
import synchronization.TransactionRunner;
import events.EventRecord;

public class EventUploader {

    private final Executor executor;
    private final EventStore eventStore;
    private final EventScheduler scheduler;
    private final TransactionRunner transactionRunner;

    EventUploader(Executor executor, EventStore eventStore, EventScheduler scheduler, TransactionRunner transactionRunner) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.transactionRunner = transactionRunner;
    }

    /**
     * Hands every stored event to the scheduler with a count of 1. If the store is empty, nothing
     * is scheduled.
     */
    private Object runUploads() {
        for (EventRecord eventRecord : this.eventStore.loadEvents()) {
            this.scheduler.schedule(eventRecord, 1);
        }
        // Returns null only because the transaction callback must return a value.
        return null;
    }

    private void scheduleUploads() {
        this.transactionRunner.runInTransaction(() -> {
            return runUploads();
        });
    }

    /**
     * Does the work off the calling thread. Loading and scheduling happen inside one transaction.
     */
    public void start() {
        this.executor.execute(() -> {
            scheduleUploads();
        });
    }
}
