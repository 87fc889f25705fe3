/*
 * Factory for DefaultScheduler that keeps one provider per constructor dependency. create only
 * stores the providers; get resolves all five and passes them to newInstance, which calls the
 * constructor directly. Whether repeated get calls share dependency objects depends on what each
 * provider returns.
 */
package transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Each get() resolves all five providers again and returns a new scheduler; nothing is cached
 * here.
 */
public final class DefaultScheduler_Factory implements Factory<DefaultScheduler> {
  /**
   * Each provider is resolved only inside get, never in the constructor or in create, so building
   * the factory does not create any dependency.
   */
  public final Provider<Executor> executorProvider;

  public final Provider<BackendRegistry> backendRegistryProvider;

  public final Provider<WorkScheduler> jobSchedulerProvider;

  public final Provider<EventStore> eventStoreProvider;

  public final Provider<SynchronizationGuard> workRunnerProvider;

  public DefaultScheduler_Factory(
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
  public DefaultScheduler get() {
    // Arguments follow the scheduler constructor's order: executor, registry, scheduler, store,
    // guard.
    return newInstance(executorProvider.get(), backendRegistryProvider.get(), jobSchedulerProvider.get(), eventStoreProvider.get(), workRunnerProvider.get());
  }

  /**
   * Static entry point that just wraps the providers; nothing is resolved until get runs.
   */
  public static DefaultScheduler_Factory create(
      Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<WorkScheduler> jobSchedulerProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SynchronizationGuard> workRunnerProvider) {
    return new DefaultScheduler_Factory(executorProvider, backendRegistryProvider, jobSchedulerProvider, eventStoreProvider, workRunnerProvider);
  }

  /**
   * Lets code that already holds the five dependencies build a scheduler without providers, with
   * arguments in constructor order.
   */
  public static DefaultScheduler newInstance(Executor executor, BackendRegistry backendRegistry,
      WorkScheduler jobScheduler, EventStore eventStore, SynchronizationGuard workRunner) {
    return new DefaultScheduler(executor, backendRegistry, jobScheduler, eventStore, workRunner);
  }
}
