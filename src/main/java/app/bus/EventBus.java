package app.bus;

import app.annotation.NotNull;

import k6.FilteredSubscriber;
import k6.Subscriber;

/**
 * Provides an API for subscribing to events.
 */
public interface EventBus<T extends EventBus<T>> {


    /**
     * Returns the bus itself, typed by T, so calls can be chained. The subscriber may accept a
     * supertype of the event class.
     */
    @NotNull
    <U> T subscribe(@NotNull Class<U> cls, @NotNull Subscriber<? super U> subscriber);


    /**
     * Like subscribe, but takes a FilteredSubscriber; also returns the bus for chaining.
     */
    @NotNull
    <U> T subscribeFiltered(@NotNull Class<U> cls, @NotNull FilteredSubscriber<? super U> filteredSubscriber);
}
