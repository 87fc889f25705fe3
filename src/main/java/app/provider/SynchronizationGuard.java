package app.provider;

import androidx.annotation.WorkerThread;

/**
 * Must be called off the main thread; the section's result is handed back.
 */
@WorkerThread
public interface SynchronizationGuard {
    <T> T runCriticalSection(CriticalSection<T> criticalSection);

    /**
     * Callback whose execute result is the value that runCriticalSection returns, typed by T.
     */
    interface CriticalSection<T> {
        T execute();
    }
}
