package app.scheduling;

import android.content.Context;

import java.util.concurrent.Executor;

import persistence.EventStore;
import persistence.Reporter;
import synchronization.TransactionRunner;
import time.Clock;
import inject.Provider;
import storage.Store;
import factory.Factory;

/**
 * Builds a Scheduler from nine providers. Each get() pulls fresh values from all of them.
 */
public final class SchedulerFactory implements Factory<Scheduler> {
  private final Provider<Clock> clockProvider;
  
  /**
   * This is the second Clock argument. Both clock providers share a type, so swapping them still
   * compiles.
   */
  private final Provider<Clock> configProvider;
  
  private final Provider<Context> contextProvider;
  
  private final Provider<Executor> dbProvider;
  
  private final Provider<Store> eventStoreProvider;
  
  private final Provider<EventStore> executorProvider;
  
  private final Provider<EventScheduler> schedulerProvider;
  
  private final Provider<Reporter> storeProvider;
  
  private final Provider<TransactionRunner> wallClockProvider;
  
  /**
   * The parameter order here differs from the order newInstance takes. The types, not the field
   * names, decide which argument each provider fills.
   */
  public SchedulerFactory(Provider<Context> contextProvider, Provider<Store> eventStoreProvider, Provider<EventStore> executorProvider, Provider<EventScheduler> schedulerProvider, Provider<Executor> dbProvider, Provider<TransactionRunner> wallClockProvider, Provider<Clock> clockProvider, Provider<Clock> configProvider, Provider<Reporter> storeProvider) {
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
  
  public static SchedulerFactory create(Provider<Context> contextProvider, Provider<Store> eventStoreProvider, Provider<EventStore> executorProvider, Provider<EventScheduler> schedulerProvider, Provider<Executor> dbProvider, Provider<TransactionRunner> wallClockProvider, Provider<Clock> clockProvider, Provider<Clock> configProvider, Provider<Reporter> storeProvider) {
    return new SchedulerFactory(contextProvider, eventStoreProvider, executorProvider, schedulerProvider, dbProvider, wallClockProvider, clockProvider, configProvider, storeProvider);
  }
  
  /**
   * Lets callers build a Scheduler directly from values, without any providers.
   */
  public static Scheduler newInstance(Context context, Store store, EventStore eventStore, EventScheduler scheduler, Executor executor, TransactionRunner transactionRunner, Clock firstClock, Clock secondClock, Reporter reporter) {
    return new Scheduler(context, store, eventStore, scheduler, executor, transactionRunner, firstClock, secondClock, reporter);
  }
  
  public Scheduler get() {
    // The order must match newInstance: Context, Store, EventStore, EventScheduler, Executor,
    // TransactionRunner, first Clock, second Clock, Reporter.
    return newInstance(this.contextProvider.get(), this.eventStoreProvider.get(), this.executorProvider.get(), this.schedulerProvider.get(), this.dbProvider.get(), this.wallClockProvider.get(), this.clockProvider.get(), this.configProvider.get(), this.storeProvider.get());
  }
}
