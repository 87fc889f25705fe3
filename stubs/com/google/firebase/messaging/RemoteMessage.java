package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message (firebase-messaging is not served here): the
 * data map of one push.
 */
public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * The map comes back as it was passed, unlike Firebase's RemoteMessage, which builds it from
     * the push's Bundle.
     */
    public Map<String, String> getData() {
        return data;
    }
}
