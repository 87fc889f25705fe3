/*
 * Supplies a SchedulerConfig to a dependency-injection graph. get() pulls a Clock from the
 * injected provider and hands it to the static config(Clock). config(Clock) delegates to
 * SchedulingConfigModule.config and rejects a null result through Preconditions.checkNotNull.
 * create() is the static way to build the factory around a Clock provider.
 */
package transport;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

public final class SchedulingConfigModule_ConfigFactory implements Factory<SchedulerConfig> {
  public final Provider<Clock> clockProvider;

  public SchedulingConfigModule_ConfigFactory(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public SchedulerConfig get() {
    // The Clock is fetched from the provider on each get(), not once at construction, so the
    // provider decides which Clock each config sees.
    return config(clockProvider.get());
  }

  public static SchedulerConfig config(Clock clock) {
    return Preconditions.checkNotNull(SchedulingConfigModule.config(clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SchedulingConfigModule_ConfigFactory create(Provider<Clock> clockProvider) {
    return new SchedulingConfigModule_ConfigFactory(clockProvider);
  }
}
