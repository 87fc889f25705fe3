/*
 * Maps one input to a result, possibly throwing the declared exception type.
 */
package app.retry;

public interface Function<TInput, TResult, TException extends Throwable> {
    TResult apply(TInput in) throws TException;
}
