/*
 * Given an input and its result, returns a possibly null input for another attempt.
 */
package app.retry;

import androidx.annotation.Nullable;

public interface RetryStrategy<TInput, TResult> {
    @Nullable
    TInput shouldRetry(TInput param, TResult result);
}
