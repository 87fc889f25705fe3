/*
 * Runs each task by posting it to a handler bound to the given Looper, so tasks run one at a time,
 * in posting order, on that looper's thread.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import app.handler.LooperHandler;

/**
 * An {@link Executor} that handles tasks using a {@link Handler}.
 */
@com.google.android.gms.common.annotation.KeepForSdk
public class HandlerExecutor implements Executor {
    public final Handler handler;

    @com.google.android.gms.common.annotation.KeepForSdk
    public HandlerExecutor(@NonNull Looper looper) {
        handler = new LooperHandler(looper);
    }

    @Override
    public final void execute(@NonNull Runnable runnable) {
        handler.post(runnable);
    }
}
