/*
 * Hands transport events to storage and upload scheduling off the caller's thread. sendToBackend
 * finds the backend by the context's backend name and lets it decorate the event. Inside the
 * synchronization guard's critical section it then persists the event and asks the work scheduler
 * to schedule work for that context. The callback receives null on success, or the exception or
 * registration error otherwise.
 */
package transport;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import javax.inject.Inject;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Hands each event to its backend on the executor, so schedule returns before lookup or storage
 * happen; the outcome reaches the callback.
 */
public class DefaultScheduler implements Scheduler {
    /**
     * Named after TransportRuntime, so warnings appear under that logger rather than this class.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());

    public final EventStore eventStore;
    public final SynchronizationGuard workRunner;
    public final Executor executor;
    public final BackendRegistry backendRegistry;
    public final WorkScheduler jobScheduler;

    @Inject
    public DefaultScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler jobScheduler,
            EventStore eventStore,
            SynchronizationGuard workRunner) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.workRunner = workRunner;
    }

    @Override
    public void schedule(final TransportContext transportContext, final EventInternal event, final TransportScheduleCallback callback) {
        executor.execute(
                () -> {
                    sendToBackend(transportContext, callback, event);
                });
    }

    public final Object persistAndSchedule(TransportContext context, EventInternal event){
        // Persisting comes before scheduling, so any work started for this context can find the
        // event already stored.
        this.eventStore.persist(context, event);
        this.jobScheduler.schedule(context, 1);
        // The null return exists only so this call fits the guard's value-returning critical
        // section.
        return null;
    }

    public final void sendToBackend(
            TransportContext transportContext, TransportScheduleCallback callback, EventInternal event) {
        try {
            TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            // An unregistered backend name persists nothing and reports an
            // IllegalArgumentException through the callback.
            if (backend == null) {
                String errorMessage =
                        String.format(
                                "Transport backend '%s' is not registered", transportContext.getBackendName());
                LOGGER.warning(errorMessage);
                callback.onSchedule(new IllegalArgumentException(errorMessage));
                return;
            }
            EventInternal decorated = backend.decorate(event);
            // The decorated event, not the original, is stored. Persist and schedule run together
            // under the guard.
            workRunner.runCriticalSection(() -> persistAndSchedule(transportContext, decorated));
            // Success is reported only after the critical section has returned without throwing.
            callback.onSchedule(null);
        }
        catch (Exception ex) {
            // Any exception from lookup, decoration, persistence or scheduling is logged and
            // passed to the callback instead of reaching the executor.
            LOGGER.warning("Error scheduling event " + ex.getMessage());
            callback.onSchedule(ex);
        }
    }
}
