/*
 * Carries the outcome of a certificate check: a success flag with an optional error message and
 * cause. success() always returns the one shared SUCCESS instance, while each failure call builds
 * a new one. logDetails writes failures to the debug log.
 */
package app.signing;

import android.util.Log;

import javax.annotation.Nullable;

import androidx.annotation.NonNull;

public class CertificateResult {

    /**
     * Shared success value; it has no message or cause that would differ between calls.
     */
    public static final CertificateResult SUCCESS = new CertificateResult(true, /*errorMessage=*/null, /*cause=*/null);
    public final boolean success;
    @Nullable
    public final String errorMessage;
    @Nullable
    public final Throwable cause;

    public CertificateResult(boolean success, @Nullable String errorMessage, @Nullable Throwable cause) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.cause = cause;
    }

    public static CertificateResult success() {
        return SUCCESS;
    }

    public static CertificateResult failure(@NonNull String errorMessage) {
        return new CertificateResult(false, errorMessage, /*cause=*/null);
    }

    public static CertificateResult failureWithCause(
        @NonNull String errorMessage, @NonNull Throwable cause) {
        return new CertificateResult(false, errorMessage, cause);
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Logs the errorMessage and cause at "Log.DEBUG" level on the "GoogleCertificatesRslt" tag.
     */
    public final void logDetails() {
        // Logs only failures, and only when debug logging is enabled for the tag; a success
        // produces nothing.
        if (!success && Log.isLoggable("GoogleCertificatesRslt", Log.DEBUG)) {
            // Passing the cause makes the log include its stack trace.
            if (cause != null) {
                Log.d("GoogleCertificatesRslt", getErrorMessage(), cause);
            } else {
                Log.d("GoogleCertificatesRslt", getErrorMessage());
            }
        }
    }
}
