package transport;

import c4.BackendRegistry;

import e4.Factory;

import g7.Provider;

import java.util.concurrent.Executor;

import k4.WorkScheduler;

import l4.EventStore;

import app.provider.SynchronizationGuard;

/**
 * Each get() resolves all five providers again and returns a new dispatcher; nothing is cached
 * here.
 */
public final class TransportDispatcherFactory implements Factory<TransportDispatcher> {
  public final Provider<Executor> executorProvider;

  public final Provider<BackendRegistry> backendRegistryProvider;

  public final Provider<WorkScheduler> jobSchedulerProvider;

  public final Provider<EventStore> eventStoreProvider;

  public final Provider<SynchronizationGuard> workRunnerProvider;

  public TransportDispatcherFactory(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<WorkScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SynchronizationGuard> workRunnerProvider) {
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
      Provider<SynchronizationGuard> workRunnerProvider) {
    return new TransportDispatcherFactory(executorProvider, backendRegistryProvider, jobSchedulerProvider, eventStoreProvider, workRunnerProvider);
  }

  /**
   * Builds directly from ready values, bypassing the providers.
   */
  public static TransportDispatcher newInstance(Executor executor, BackendRegistry backendRegistry,
      WorkScheduler jobScheduler, EventStore eventStore, SynchronizationGuard workRunner) {
    return new TransportDispatcher(executor, backendRegistry, jobScheduler, eventStore, workRunner);
  }
}
