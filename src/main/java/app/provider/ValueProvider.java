package app.provider;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface ValueProvider {
    <T> T provide(Producer<T> producer);

    /**
     * Callback whose produce result is the value that provide returns, typed by T.
     */
    interface Producer<T> {
        T produce();
    }
}
