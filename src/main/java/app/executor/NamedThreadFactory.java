/*
 * Creates threads from the platform default thread factory, gives every one the same fixed name,
 * and wraps each task so the new thread resets itself to the default Android priority before
 * running it.
 */
package app.executor;

import com.google.android.gms.common.internal.Preconditions;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} for creating threads with given names.
 */
@com.google.android.gms.common.annotation.KeepForSdk
public class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    @com.google.android.gms.common.annotation.KeepForSdk
    public NamedThreadFactory(@NonNull String name) {
        // A null name is rejected here, so newThread never has to handle a missing name.
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @NonNull
    @Override
    public final Thread newThread(@NonNull Runnable r) {
        final Thread t = defaultFactory.newThread(new PriorityRunnable(r, 0));
        t.setName(name);
        return t;
    }
}
