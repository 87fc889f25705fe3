package app.retry;

public final class Retries {

    // Runs the operation again with the next input until the retry strategy returns null
    // or the attempts are used up, and returns the last result.
    public static <TInput, TResult, TException extends Throwable> TResult retry(
            final int maxAttempts,
            final TInput firstInput,
            final Function<TInput, TResult, TException> operation,
            final RetryStrategy<TInput, TResult> retryStrategy) throws TException {
        // Zero or negative attempts still run the operation once, without consulting the retry
        // strategy.
        if (maxAttempts < 1) {
            return operation.apply(firstInput);
        }
        TInput param = firstInput;
        TResult result;
        // Counts down, so with maxAttempts 3 the operation runs at most 3 times.
        int currentAttempts = maxAttempts;
        do {
            // A throw ends the loop at once; no further attempt is made.
            result = operation.apply(param);
            // The strategy is asked even after the last attempt, and its answer is then ignored.
            param = retryStrategy.shouldRetry(param, result);
        }
        while (param != null && --currentAttempts >= 1);

        return result;
    }

}
