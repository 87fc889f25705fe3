package transport;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Each get() asks the provider for a clock and builds a new config.
 */
public final class ClockModuleProvideFactory implements Factory<SchedulerConfig> {
  public final Provider<Clock> clockSourceProvider;

  public ClockModuleProvideFactory(Provider<Clock> clockSourceProvider) {
    this.clockSourceProvider = clockSourceProvider;
  }

  @Override
  public SchedulerConfig get() {
    return provideClock(clockSourceProvider.get());
  }

  public static SchedulerConfig provideClock(Clock clock) {
    // A null config from the module fails here instead of being injected.
    return Preconditions.checkNotNull(ClockModule.provideClock(clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ClockModuleProvideFactory create(Provider<Clock> clockSourceProvider) {
    return new ClockModuleProvideFactory(clockSourceProvider);
  }
}
