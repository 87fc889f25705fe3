/*
 * Creates threads from the default thread factory and wraps each task so the thread priority is
 * reset first. Each thread is named after the base name plus a bracketed sequence number, counted
 * across every thread this factory makes.
 */
package app.executor;

import com.google.android.gms.common.internal.Preconditions;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ThreadFactory} for creating threads with given names followed by a number.
 */
@com.google.android.gms.common.annotation.KeepForSdk
public class NumberedThreadFactory implements ThreadFactory {
    public final AtomicInteger counter = new AtomicInteger();
    public final String name;
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    @com.google.android.gms.common.annotation.KeepForSdk
    public NumberedThreadFactory(@NonNull String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @NonNull
    @Override
    public final Thread newThread(@NonNull Runnable r) {
        final Thread t = defaultFactory.newThread(new PriorityRunnable(r, 0));
        // getAndIncrement hands out 0, 1, 2 and so on atomically, so concurrent callers get
        // distinct names: base "io" yields "io[0]", then "io[1]".
        t.setName(name + "[" + counter.getAndIncrement() + "]");
        return t;
    }
}
