package app.bus;

import androidx.annotation.NonNull;

/**
 * Implemented by objects that need a reference to the event bus they are registered with.
 */
public interface BusAware {

    void attachBus(@NonNull EventBus<?> eventBus);
}
