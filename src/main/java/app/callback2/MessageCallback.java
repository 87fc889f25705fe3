package app.callback2;

import d.m0_2;

public interface MessageCallback{
    /**
     * Called with a non-null message.
     */
    void onMessage(@m0_2 String message);
}
