package app.retry;

import androidx.annotation.Nullable;

/**
 * Builds the next input from the previous input and its result.
 */
public interface Combiner<TInput, TResult> {
    /**
     * Returning null stops the retry loop and keeps the last result.
     */
    @Nullable
    TInput combine(TInput param, TResult result);
}
