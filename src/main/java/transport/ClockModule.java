package transport;

import d4.Module;
import d4.Provides;

import k4.SchedulerConfig;

import n4.Clock;
import n4.WallTime;

@Module
public abstract class ClockModule {
    /**
     * Builds the default scheduler config from the wall-time clock.
     */
    @Provides
    public static SchedulerConfig provideClock(@WallTime Clock clock){
        return SchedulerConfig.getDefault(clock);
    }
}
