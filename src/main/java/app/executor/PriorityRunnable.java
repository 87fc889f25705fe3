/*
 * Wraps a task so that the thread running it resets its own priority to the Android default before
 * the task runs.
 */
package app.executor;

import android.os.Process;

public final class PriorityRunnable implements Runnable {
    public final Runnable delegate;

    public PriorityRunnable(Runnable r, int priority) {
        delegate = r;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        delegate.run();
    }
}
