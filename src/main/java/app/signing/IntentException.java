package app.signing;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Exception carrying an intent that lets the user resolve it.
 */
public class IntentException extends Exception {

    public final Intent intent;

    /**
     * Constructs an instance with the given message that includes the intent to direct the user
     * action.
     */
    public IntentException(@NonNull String message, @NonNull Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * Returns a new Intent with a user action to resolve this exception.
     */
    @NonNull
    public Intent getIntent() {
        // Returns a copy, so callers cannot change the stored intent.
        return new Intent(intent);
    }
}
