/*
 * Tests that DefaultScheduler looks up the context's backend, lets it decorate the event, and then
 * persists and schedules the event inside the synchronization guard, reporting the outcome through
 * the callback. Every collaborator is a fake that adds its call to the shared calls list, so each
 * test asserts the exact order of calls.
 */
package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class DefaultSchedulerTest {
    /**
     * Shared by every fake and the guard within one test; JUnit makes a new instance for each test
     * method, so it starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    /** A fake of an interface that records each call as "Type.method" and answers with the given value. */
    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type, Object answer) {
        // Every method of the interface is recorded and answered with the same value, so the
        // answer must suit each method the scheduler calls.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(type.getSimpleName() + "." + method.getName());
            return answer;
        });
    }

    /**
     * Runs one schedule call and returns what the callback received, or the "not called" exception
     * if the callback never ran.
     */
    private Exception schedule(BackendRegistry registry) {
        EventInternal event = EventInternal.builder().setTransportName("t")
                .setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[] {1}))
                .setEventMillis(1).setUptimeMillis(2).build();
        SynchronizationGuard guard = new SynchronizationGuard() {
            @Override
            public <T> T runCriticalSection(CriticalSection<T> section) {
                calls.add("guard");
                return section.execute();
            }
        };
        // The executor Runnable::run does the work on the calling thread, so the callback has
        // fired by the time schedule returns.
        DefaultScheduler scheduler = DefaultScheduler_Factory.create(() -> Runnable::run, () -> registry,
                () -> fake(WorkScheduler.class, null), () -> fake(EventStore.class, null), () -> guard).get();
        Exception[] result = {new Exception("not called")};
        scheduler.schedule(TransportContext.builder().setBackendName("cct").build(), event, e -> result[0] = e);
        return result[0];
    }

    @Test
    public void handsTheEventToItsBackendThenPersistsAndSchedulesItInTheGuard() {
        TransportBackend backend = fake(TransportBackend.class, null);
        // decorate answers with its first argument, so the event passes through unchanged.
        TransportBackend decorating = (TransportBackend) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TransportBackend.class}, (p, m, a) -> {
                    calls.add("TransportBackend." + m.getName());
                    return a[0];
                });
        assertNull(schedule(fake(BackendRegistry.class, decorating)));
        assertEquals(List.of("BackendRegistry.get", "TransportBackend.decorate", "guard", "EventStore.persist",
                "WorkScheduler.schedule"), calls);
    }

    @Test
    public void reportsAnUnknownBackendToTheCallback() {
        // A registry answering null has no backend for "cct".
        Exception error = schedule(fake(BackendRegistry.class, null));
        assertTrue(error instanceof IllegalArgumentException);
        assertTrue(error.getMessage().contains("'cct'"));
        // The lookup is the only call, so nothing is persisted or scheduled.
        assertEquals(List.of("BackendRegistry.get"), calls);
    }
}
