package jp.drabelio.android.cl_smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.drabelio.android.cl_smart.menu.UseAgreementActivity;
import server.ShopServer;

/**
 * The start (mvn -Pstart test): the stand-in server, then the app as its host starts it from the
 * manifest (CLApplication, LauncherActivity), following each activity it starts. Each screen's
 * texts are printed and its picture saved under target/screens/. On the terms of use it taps
 * the accept button, as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // This class doesn't extend AppTest, so it starts and stops its own server. The finally
        // block frees the port even when a step fails.
        ShopServer server = ShopServer.start(ShopServer.PORT);
        try {
            AppHost host = new AppHost();
            Activity screen = host.launch();
            // The walk ends when follow finds no new screen within 3 seconds.
            for (int n = 1; screen != null; n++) {
                AppHost.settle(2000);
                // The number keeps the saved pictures in order and apart when the same activity
                // shows twice.
                String name = n + "_" + screen.getClass().getSimpleName();
                System.out.println("== " + name + ": " + AppHost.texts(screen));
                System.out.println("   saved " + AppHost.snapshot(screen, name));
                if (screen instanceof UseAgreementActivity) {
                    AppHost.tap(screen.findViewById(R.id.decisionButton));
                    // The screen before the terms is the one that asked for their result.
                    // Robolectric doesn't deliver the result on its own, so it is handed over
                    // here.
                    Activity requester = host.screens.get(host.screens.size() - 2);
                    shadowOf(requester).receiveResult(host.lastIntent, shadowOf(screen).getResultCode(), null);
                }
                screen = host.follow(3000);
            }
        } finally {
            server.stop();
        }
    }
}
