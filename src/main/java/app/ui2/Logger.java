package app.ui2;

public final class Logger {
    /**
     * Calls still build their message strings even though nothing is written.
     */
    public static void log(Class<?> c, String text) {
        // intentionally empty: logging is disabled
    }
}
