package app.bus;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ObjectEncoder;

/**
 * Provides an API for subscribing to events.
 */
public interface EventBus<T extends EventBus<T>> {


    /**
     * Returns the bus itself, typed by T, so calls can be chained. The subscriber may accept a
     * supertype of the event class.
     */
    @NonNull
    <U> T subscribe(@NonNull Class<U> cls, @NonNull ObjectEncoder<? super U> subscriber);


    /**
     * Like subscribe, but takes a FilteredSubscriber; also returns the bus for chaining.
     */
    @NonNull
    <U> T subscribeFiltered(@NonNull Class<U> cls, @NonNull ValueEncoder<? super U> filteredSubscriber);
}
