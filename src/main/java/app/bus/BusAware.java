package app.bus;

import app.annotation.NotNull;

/**
 * Implemented by objects that need a reference to the event bus they are registered with.
 */
public interface BusAware {

    void attachBus(@NotNull EventBus<?> eventBus);
}
