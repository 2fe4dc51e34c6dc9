package app.scheduling;

import events.EventRecord;

public interface EventScheduler {
    /**
     * EventUploader always calls this with a count of 1.
     */
    void schedule(EventRecord eventRecord, int count);

    void scheduleWithFlag(EventRecord eventRecord, int count, boolean flag);
}
