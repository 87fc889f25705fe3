package app.executor;

import a5.Checks;

import app.annotation.NotNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} for creating threads with given names.
 */
@v4.PublicApi
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Every thread from this factory gets exactly this name, so several threads can share one
     * name.
     */
    public final String name;
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    @v4.PublicApi
    public NamedThreadFactory(@NotNull String name) {
        Checks.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @NotNull
    @Override
    public final Thread newThread(@NotNull Runnable r) {
        // The task is wrapped so that its thread priority is reset before the task body runs.
        final Thread t = defaultFactory.newThread(new PriorityRunnable(r, 0));
        t.setName(name);
        return t;
    }
}
