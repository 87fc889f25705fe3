/*
 * Binds the Scheduler interface to DefaultScheduler and chooses the WorkScheduler by platform
 * level. Both work schedulers receive the event store and config. Only the alarm-based one also
 * needs the monotonic clock, so on API 21 and above the clock argument goes unused.
 */
package transport;

import android.content.Context;
import android.os.Build;

import com.google.android.datatransport.runtime.dagger.Binds;
import com.google.android.datatransport.runtime.dagger.Module;
import com.google.android.datatransport.runtime.dagger.Provides;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.Monotonic;

@Module
public abstract class SchedulingModule {
    /**
     * Requests for Scheduler receive a DefaultScheduler.
     */
    @Binds
    public abstract Scheduler bindScheduler(DefaultScheduler scheduler);

    @Provides
    public static WorkScheduler workScheduler(Context context, EventStore eventStore, SchedulerConfig config, @Monotonic Clock clock){
        // API 21 and above gets the JobScheduler-based scheduler; for example, a device on API 19
        // gets the AlarmManager-based one.
        if (Build.VERSION.SDK_INT >= 21) {
            return new JobInfoScheduler(context, eventStore, config);
        }
        return new AlarmManagerScheduler(context, eventStore, clock, config);
    }
}
