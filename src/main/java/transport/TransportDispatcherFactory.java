package transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import app.provider.ValueProvider;

/**
 * Each get() resolves all five providers again and returns a new dispatcher; nothing is cached
 * here.
 */
public final class TransportDispatcherFactory implements Factory<TransportDispatcher> {
  public final Provider<Executor> executorProvider;

  public final Provider<BackendRegistry> backendRegistryProvider;

  public final Provider<WorkScheduler> jobSchedulerProvider;

  public final Provider<EventStore> eventStoreProvider;

  public final Provider<ValueProvider> workRunnerProvider;

  public TransportDispatcherFactory(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<WorkScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<ValueProvider> workRunnerProvider) {
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.workRunnerProvider = workRunnerProvider;
  }

  @Override
  public TransportDispatcher get() {
    // Arguments follow the dispatcher constructor's order: executor, registry, scheduler, store,
    // guard.
    return newInstance(executorProvider.get(), backendRegistryProvider.get(), jobSchedulerProvider.get(), eventStoreProvider.get(), workRunnerProvider.get());
  }

  /**
   * Only wraps the providers; none is resolved until get().
   */
  public static TransportDispatcherFactory create(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<WorkScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<ValueProvider> workRunnerProvider) {
    return new TransportDispatcherFactory(executorProvider, backendRegistryProvider, jobSchedulerProvider, eventStoreProvider, workRunnerProvider);
  }

  /**
   * Builds directly from ready values, bypassing the providers.
   */
  public static TransportDispatcher newInstance(Executor executor, BackendRegistry backendRegistry,
      WorkScheduler jobScheduler, EventStore eventStore, ValueProvider workRunner) {
    return new TransportDispatcher(executor, backendRegistry, jobScheduler, eventStore, workRunner);
  }
}
