/*
 * Checks the push service: an incoming message is posted as a notification whose tap opens
 * LauncherActivity, and a new token ends up saved in the app state once it is sent. Both tests
 * create the service through Robolectric so that its lifecycle has run before the callbacks are
 * called directly.
 */
package jp.drabelio.android.cl_smart.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.token.UseAgreementChecker;
import jp.drabelio.android.cl_smart.AppHost;
import jp.drabelio.android.cl_smart.AppTest;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTest {
    @Test
    public void pushShowsANotificationThatOpensTheApp() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message carries only a data map, and its body text is what the notification shows.
        service.onMessageReceived(new RemoteMessage(Map.of("body", "Your shirts are ready")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 0, so the service must post with that id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Your shirts are ready", shadowOf(notification).getContentText().toString());
        // The pending intent's saved intent must target the launcher, so a tap starts the app from
        // its entry point.
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        // Sending the token works in the background; the key is only written once that work has
        // run.
        AppHost.settle(1000);
        CLSmartManager prefs = CLApplication.instance.getAppState();
        assertEquals("token-1", prefs.getStringPref(UseAgreementChecker.KEY_SENT_TOKEN));
    }
}
