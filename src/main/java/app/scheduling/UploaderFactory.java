/*
 * Produces an EventUploader on each get call, reading its executor, event store, scheduler and
 * guard from four providers and passing them to newInstance. EventUploader's constructor is
 * package-private, so newInstance is the public route for building one from plain values outside
 * this package.
 */
package app.scheduling;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploaderFactory implements Factory<EventUploader> {
    private final Provider<Executor> executorProvider;
    private final Provider<EventStore> storeProvider;
    private final Provider<EventScheduler> schedulerProvider;
    private final Provider<SynchronizationGuard> transactionProvider;

    public UploaderFactory(Provider<Executor> executorProvider, Provider<EventStore> storeProvider, Provider<EventScheduler> schedulerProvider, Provider<SynchronizationGuard> transactionProvider) {
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        this.schedulerProvider = schedulerProvider;
        this.transactionProvider = transactionProvider;
    }

    /**
     * Static form of the constructor, with the same parameter order.
     */
    public static UploaderFactory create(Provider<Executor> executorProvider, Provider<EventStore> storeProvider, Provider<EventScheduler> schedulerProvider, Provider<SynchronizationGuard> transactionProvider) {
        return new UploaderFactory(executorProvider, storeProvider, schedulerProvider, transactionProvider);
    }

    public static EventUploader newInstance(Executor executor, EventStore store, EventScheduler scheduler, SynchronizationGuard transactionRunner) {
        return new EventUploader(executor, store, scheduler, transactionRunner);
    }

    public EventUploader get() {
        // Each provider is read once per call, in the constructor's order: executor, store,
        // scheduler, then guard.
        return newInstance(this.executorProvider.get(), (this.storeProvider.get()), (this.schedulerProvider.get()), (this.transactionProvider.get()));
    }
}
