/*
 * Handler subclass bound to a given looper, or to the current thread's looper when none is passed.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {

    public LooperHandler(Looper looper) { super(looper); }

    public LooperHandler() { super(); }
}
