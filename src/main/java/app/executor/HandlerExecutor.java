package app.executor;

import android.os.Handler;
import android.os.Looper;

import app.annotation.NotNull;

import java.util.concurrent.Executor;

import s5.LooperHandler;

/**
 * An {@link Executor} that handles tasks using a {@link Handler}.
 */
@v4.PublicApi
public class HandlerExecutor implements Executor {
    /**
     * Every task posted through this handler runs on the thread of the looper given to the
     * constructor.
     */
    public final Handler handler;

    @v4.PublicApi
    public HandlerExecutor(@NotNull Looper looper) {
        handler = new LooperHandler(looper);
    }

    @Override
    public final void execute(@NotNull Runnable runnable) {
        // Returns before the task runs, and tasks run in the order they were posted; the boolean
        // from post is not checked.
        handler.post(runnable);
    }
}
