package transport;

import b4.EventInternal;
import b4.TransportContext;

import x3.TransportScheduleCallback;

/**
 * Hands an event to a transport; the callback receives the outcome.
 */
public interface EventDispatcher {
    void dispatch(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback);
}
