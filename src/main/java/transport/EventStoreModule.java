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
public abstract class EventStoreModule {
    /**
     * Requests for EventDispatcher receive a TransportDispatcher.
     */
    @Binds
    public abstract EventDispatcher bindScheduler(TransportDispatcher dispatcher);

    @Provides
    public static WorkScheduler provideEventStore(Context context, EventStore eventStore, SchedulerConfig clock, @Monotonic Clock clockSource){
        // From API 21 a JobInfoScheduler is used; older versions get an AlarmManagerScheduler,
        // which also needs the monotonic clock.
        if (Build.VERSION.SDK_INT >= 21) {
            return new JobInfoScheduler(context, eventStore, clock);
        }
        return new AlarmManagerScheduler(context, eventStore, clockSource, clock);
    }
}
