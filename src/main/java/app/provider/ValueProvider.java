package app.provider;

import app.annotation.Contract;

@Contract
public interface ValueProvider {
    <T> T provide(Producer<T> producer);

    /**
     * Callback whose produce result is the value that provide returns, typed by T.
     */
    interface Producer<T> {
        T produce();
    }
}
