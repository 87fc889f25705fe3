/*
 * Success continuation that always returns an already completed task with a null result; INSTANCE
 * is a shared instance of this stateless class.
 */
package app.signing;

import java.util.Map;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class MapResultConverter implements SuccessContinuation {
    public static final MapResultConverter INSTANCE = new MapResultConverter();

    @Override
    public final Task then(Object result) {
        Map keysToStatuses = (Map) result;
        int version = com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        return Tasks.forResult(null);
    }
}
