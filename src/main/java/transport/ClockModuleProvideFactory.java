package transport;

import e4.Factory;
import e4.Preconditions;

import g7.Provider;

import k4.SchedulerConfig;

import n4.Clock;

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
