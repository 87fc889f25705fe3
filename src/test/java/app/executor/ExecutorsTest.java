/*
 * Checks two executor helpers under Robolectric with a plain Application. NumberedThreadFactory
 * names each thread with its prefix and a counter that starts at zero. HandlerExecutor posts tasks
 * to a Looper instead of running them at once.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExecutorsTest {
    @Test
    public void numberedThreadFactoryCountsItsThreads() {
        NumberedThreadFactory numbered = new NumberedThreadFactory("pool");
        assertEquals("pool[0]", numbered.newThread(() -> { }).getName());
        assertEquals("pool[1]", numbered.newThread(() -> { }).getName());
    }

    @Test
    public void handlerExecutorRunsTasksInOrderOnItsLooper() {
        List<Thread> threads = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        HandlerExecutor executor = new HandlerExecutor(Looper.getMainLooper());
        executor.execute(() -> { threads.add(Thread.currentThread()); order.add(1); });
        executor.execute(() -> order.add(2));
        // Nothing has run before the main looper is idled, which shows that execute only posts.
        assertTrue(order.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 2), order);
        // The first task recorded its own thread, which must be the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
