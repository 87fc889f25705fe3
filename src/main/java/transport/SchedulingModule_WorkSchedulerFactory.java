/*
 * Factory that builds a WorkScheduler through SchedulingModule.workScheduler. Each get call
 * resolves the context, event store, config and clock providers again and delegates to the static
 * workScheduler method. That method wraps the module call in a null check. The clock provider's
 * type carries no qualifier here, so whichever clock it supplies is passed through as given.
 */
package transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

public final class SchedulingModule_WorkSchedulerFactory implements Factory<WorkScheduler> {
  /**
   * These providers are resolved only inside get, in the order the module method takes its
   * parameters.
   */
  public final Provider<Context> contextProvider;

  public final Provider<EventStore> eventStoreProvider;

  public final Provider<SchedulerConfig> configProvider;

  public final Provider<Clock> clockProvider;

  public SchedulingModule_WorkSchedulerFactory(
      Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SchedulerConfig> configProvider,
      Provider<Clock> clockProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.configProvider = configProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public WorkScheduler get() {
    // Each call returns whatever the module builds for these freshly resolved inputs, and nothing
    // is cached.
    return workScheduler(contextProvider.get(), eventStoreProvider.get(), configProvider.get(), clockProvider.get());
  }

  public static SchedulingModule_WorkSchedulerFactory create(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider, Provider<SchedulerConfig> configProvider,
      Provider<Clock> clockProvider) {
    return new SchedulingModule_WorkSchedulerFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
  }

  public static WorkScheduler workScheduler(Context context, EventStore eventStore,
      SchedulerConfig config, Clock clock) {
    // checkNotNull throws with this message on null. Both branches of
    // SchedulingModule.workScheduler return a new object, so with that module the check passes.
    return Preconditions.checkNotNull(SchedulingModule.workScheduler(context, eventStore, config, clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
