package app.retry;

import app.annotation.MaybeNull;

/**
 * Builds the next input from the previous input and its result.
 */
public interface Combiner<TInput, TResult> {
    /**
     * Returning null stops the retry loop and keeps the last result.
     */
    @MaybeNull
    TInput combine(TInput param, TResult result);
}
