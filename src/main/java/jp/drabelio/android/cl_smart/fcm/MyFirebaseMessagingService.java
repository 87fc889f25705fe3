/*
 * Handles Firebase Cloud Messaging events for the app. Each incoming message's "body" data value
 * is shown as a system notification, and each new registration token is passed to
 * UseAgreementChecker.sendToken. showNotification sets the small and large icons, an optional
 * accent color, the app name as title, sound as the default alert, and a tap action that opens
 * LauncherActivity. Every notification uses the same ID, so a new one replaces the one already
 * shown.
 */
package jp.drabelio.android.cl_smart.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.token.UseAgreementChecker;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.LauncherActivity;
import jp.drabelio.android.cl_smart.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // 通知が来た時呼ばれる
        String body = remoteMessage.getData().get("body");

        showNotification(body);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        UseAgreementChecker checker = new UseAgreementChecker();
        checker.sendToken(token);
    }

    public final void showNotification(String message) {
        // 通知バーに通知を出す
        int icon;
        // On API 21 and later a drawable named ic_notification is looked up by name; getIdentifier
        // returns 0 when none exists, and below API 21 icon is set to 0 directly, so both cases
        // fall through to the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = getResources().getIdentifier("ic_notification","drawable",getPackageName());
        } else {
            icon = 0;
        }
        if (icon == 0) {
            icon = R.drawable.ic_launcher;
        }
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

        Integer colorOption = CLApplication.getColorHelper().getNotificationColor();
        // The color is applied only when the color helper supplies one; otherwise the system
        // default is kept.
        if (colorOption != null) {
            notificationBuilder.setColor(colorOption);
        }

        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);

        int pendingFlagKey;
        // Android 12 (S) and later require an explicit mutability flag on a PendingIntent, so
        // FLAG_IMMUTABLE is used there, and FLAG_UPDATE_CURRENT on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlagKey = PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingFlagKey = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        Intent intent = new Intent(this, LauncherActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                pendingFlagKey);
        notificationBuilder.setContentIntent(pendingIntent);   // タップ時に開くインテントを設定

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed ID 0, a second message replaces the first notification instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
