package jp.drabelio.android.cl_smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.drabelio.android.cl_smart.menu.UseAgreementActivity;
import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start(ShopServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunShowsTheTermsAndAcceptingOpensTheAccountPrompt() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity splash = host.follow(3000);
        assertTrue(splash instanceof SplashActivity);
        Activity terms = host.follow(3000);
        assertTrue(terms instanceof UseAgreementActivity);
        AppHost.settle(1500);
        System.out.println(AppHost.texts(terms));
        terms.findViewById(R.id.decisionButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        shadowOf(splash).receiveResult(host.lastIntent, Activity.RESULT_OK, null);
        Activity main = host.follow(3000);
        assertTrue(main instanceof MainActivity);
        AppHost.settle(2000);
        System.out.println(AppHost.texts(main));
        AppHost.snapshot(main, "first_run_main");
    }
}
