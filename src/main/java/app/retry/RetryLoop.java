package app.retry;

public final class RetryLoop {

    // Runs the operation again with the combined input until the combiner returns null
    // or the attempts are used up, and returns the last result.
    public static <TInput, TResult, TException extends Throwable> TResult retryWithCheck(
            final int maxAttempts,
            final TInput firstInput,
            final ThrowingFunction<TInput, TResult, TException> operation,
            final Combiner<TInput, TResult> nextParam) throws TException {
        // Zero or negative attempts still run the operation once, without consulting the combiner.
        if (maxAttempts < 1) {
            return operation.apply(firstInput);
        }
        TInput param = firstInput;
        TResult result;
        int currentAttempts = maxAttempts;
        do {
            result = operation.apply(param);
            param = nextParam.combine(param, result);
        }
        while (param != null && --currentAttempts >= 1);

        return result;
    }

}
