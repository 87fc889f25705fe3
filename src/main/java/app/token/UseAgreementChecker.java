package app.token;

import app.model.ApiResponse;
import app.request.ApiRequest;
import app.request.TokenRequest;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;

/**
 * Registers the device's push token with the server (TOKEN): each new token the push service
 * hands over is sent with the one the server had; check() sends a token that was not yet
 * registered.
 */
public class UseAgreementChecker {
    public static final String KEY_TOKEN = "push_token";
    public static final String KEY_SENT_TOKEN = "push_token_sent";

    /** Keeps the token and registers it unless the server already has it. */
    public void sendToken(String token) {
        CLSmartManager prefs = CLApplication.instance.getAppState();
        // Saved before the checks, so check() can send it later even when this call returns early
        // or the request fails.
        prefs.savePref(KEY_TOKEN, token);
        final String sent = prefs.getStringPref(KEY_SENT_TOKEN);
        // A null or empty token is kept but never sent; one equal to the last sent token needs no
        // request.
        if (token == null || token.isEmpty() || token.equals(sent)) {
            return;
        }
        // sent is null before the first successful registration and goes to the server as the
        // previous token.
        new TokenRequest(sent, token).send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest request, ApiResponse response) {
                // The token counts as sent only after success, so a failed request is retried by
                // the next check().
                CLApplication.instance.getAppState().savePref(KEY_SENT_TOKEN, token);
            }

            @Override
            public void onError(ApiRequest request, int code, String message) {
                // Kept as not sent: the next check() tries again.
            }
        });
    }

    /** Registers the last token handed over, if the server doesn't have it yet. */
    public void check() {
        sendToken(CLApplication.instance.getAppState().getStringPref(KEY_TOKEN));
    }
}
