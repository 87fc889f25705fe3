/*
 * Supplies the SchedulerConfig that SchedulingModule.workScheduler takes: the library default
 * configuration, built with the wall-time clock.
 */
package transport;

import com.google.android.datatransport.runtime.dagger.Module;
import com.google.android.datatransport.runtime.dagger.Provides;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.WallTime;

@Module
public abstract class SchedulingConfigModule {
    @Provides
    public static SchedulerConfig config(@WallTime Clock clock){
        return SchedulerConfig.getDefault(clock);
    }
}
