/*
 * Callback interface that receives one non-null message string.
 */
package app.callback2;

import androidx.annotation.NonNull;

public interface MessageCallback{
    void onMessage(@NonNull String message);
}
