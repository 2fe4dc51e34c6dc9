/*
 * Builds an Uploader each time get is called, reading one value from every provider and handing
 * them to newInstance, which calls the Uploader constructor. create is a static shortcut for the
 * constructor, and the constructor stores each provider in the field that has its parameter's
 * name. Several field names differ from the type they carry, so what each field supplies is fixed
 * by its type and its place in get's call.
 */
package app.scheduling;

import android.content.Context;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Builds an Uploader from nine providers. Each get() pulls fresh values from all of them.
 */
public final class SchedulerFactory implements Factory<Uploader> {
  private final Provider<Clock> clockProvider;
  
  /**
   * Supplies the second Clock argument of the Uploader; clockProvider supplies the first.
   */
  private final Provider<Clock> configProvider;
  
  private final Provider<Context> contextProvider;
  
  /**
   * Carries the Executor, which is the fifth argument of the Uploader.
   */
  private final Provider<Executor> dbProvider;
  
  /**
   * Carries the BackendRegistry, which is the second argument of the Uploader.
   */
  private final Provider<BackendRegistry> eventStoreProvider;
  
  /**
   * Carries the EventStore, which is the third argument of the Uploader.
   */
  private final Provider<EventStore> executorProvider;
  
  private final Provider<EventScheduler> schedulerProvider;
  
  private final Provider<ClientHealthMetricsStore> storeProvider;
  
  /**
   * Carries the SynchronizationGuard, which is the sixth argument of the Uploader.
   */
  private final Provider<SynchronizationGuard> wallClockProvider;
  
  /**
   * Parameters come in Uploader argument order, not in field declaration order, and each one is
   * assigned to the field of the same name.
   */
  public SchedulerFactory(Provider<Context> contextProvider, Provider<BackendRegistry> eventStoreProvider, Provider<EventStore> executorProvider, Provider<EventScheduler> schedulerProvider, Provider<Executor> dbProvider, Provider<SynchronizationGuard> wallClockProvider, Provider<Clock> clockProvider, Provider<Clock> configProvider, Provider<ClientHealthMetricsStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.executorProvider = executorProvider;
    this.schedulerProvider = schedulerProvider;
    this.dbProvider = dbProvider;
    this.wallClockProvider = wallClockProvider;
    this.clockProvider = clockProvider;
    this.configProvider = configProvider;
    this.storeProvider = storeProvider;
  }
  
  public static SchedulerFactory create(Provider<Context> contextProvider, Provider<BackendRegistry> eventStoreProvider, Provider<EventStore> executorProvider, Provider<EventScheduler> schedulerProvider, Provider<Executor> dbProvider, Provider<SynchronizationGuard> wallClockProvider, Provider<Clock> clockProvider, Provider<Clock> configProvider, Provider<ClientHealthMetricsStore> storeProvider) {
    return new SchedulerFactory(contextProvider, eventStoreProvider, executorProvider, schedulerProvider, dbProvider, wallClockProvider, clockProvider, configProvider, storeProvider);
  }
  
  /**
   * Lets callers build an Uploader directly from values, without any providers.
   */
  public static Uploader newInstance(Context context, BackendRegistry store, EventStore eventStore, EventScheduler scheduler, Executor executor, SynchronizationGuard transactionRunner, Clock firstClock, Clock secondClock, ClientHealthMetricsStore reporter) {
    // Values pass straight through, so each argument given here reaches the Uploader unchanged and
    // in the same position.
    return new Uploader(context, store, eventStore, scheduler, executor, transactionRunner, firstClock, secondClock, reporter);
  }
  
  public Uploader get() {
    // The order must match newInstance: Context, BackendRegistry, EventStore, EventScheduler, Executor,
    // SynchronizationGuard, first Clock, second Clock, ClientHealthMetricsStore.
    return newInstance(this.contextProvider.get(), this.eventStoreProvider.get(), this.executorProvider.get(), this.schedulerProvider.get(), this.dbProvider.get(), this.wallClockProvider.get(), this.clockProvider.get(), this.configProvider.get(), this.storeProvider.get());
  }
}
