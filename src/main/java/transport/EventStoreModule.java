package transport;

import android.content.Context;
import android.os.Build;

import d4.Binds;
import d4.Module;
import d4.Provides;

import k4.AlarmManagerScheduler;
import k4.JobInfoScheduler;
import k4.SchedulerConfig;
import k4.WorkScheduler;

import l4.EventStore;

import n4.Clock;
import n4.Monotonic;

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
