package transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Each get() resolves all four providers and builds a new scheduler through the module.
 */
public final class EventStoreModuleProvideFactory implements Factory<WorkScheduler> {
  public final Provider<Context> contextProvider;

  public final Provider<EventStore> eventStoreProvider;

  public final Provider<SchedulerConfig> clockProvider;

  /**
   * Supplies the clock that the module passes only to the pre-21 scheduler.
   */
  public final Provider<Clock> clockSourceProvider;

  public EventStoreModuleProvideFactory(
      Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider,
      Provider<SchedulerConfig> clockProvider,
      Provider<Clock> clockSourceProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.clockProvider = clockProvider;
    this.clockSourceProvider = clockSourceProvider;
  }

  @Override
  public WorkScheduler get() {
    // Order must match the module method: context, store, config, clock.
    return provideEventStore(contextProvider.get(), eventStoreProvider.get(), clockProvider.get(), clockSourceProvider.get());
  }

  public static EventStoreModuleProvideFactory create(Provider<Context> contextProvider,
      Provider<EventStore> eventStoreProvider, Provider<SchedulerConfig> clockProvider,
      Provider<Clock> clockSourceProvider) {
    return new EventStoreModuleProvideFactory(contextProvider, eventStoreProvider, clockProvider, clockSourceProvider);
  }

  public static WorkScheduler provideEventStore(Context context, EventStore eventStore,
      SchedulerConfig clock, Clock clockSource) {
    // A null scheduler from the module fails here instead of being injected.
    return Preconditions.checkNotNull(EventStoreModule.provideEventStore(context, eventStore, clock, clockSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
