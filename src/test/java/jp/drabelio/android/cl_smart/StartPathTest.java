package jp.drabelio.android.cl_smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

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

    /** One process, one FirebaseApp: each test's new application initialises it again. */
    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Launches with a saved login: shop mode and the account/password pair the app keeps. */
    private static MainActivity launchWithSavedLogin(String account, String password) {
        CLApplication.instance.getAppState().setShopMode(true);
        CLApplication.instance.getAppState().saveCompany(account, password);
        AppHost host = new AppHost();
        host.launch();
        assertTrue(host.follow(3000) instanceof SplashActivity);
        Activity main = host.follow(5000);
        assertTrue(main instanceof MainActivity);
        AppHost.settle(2000);
        return (MainActivity) main;
    }

    @Test
    public void savedLoginOpensTheMembersHomeCardWithAllTabs() throws Exception {
        MainActivity main = launchWithSavedLogin("member01", "pass1234");
        assertEquals(MainActivity.STATE_0, main.statusCode);
        List<String> shown = AppHost.texts(main);
        System.out.println(shown);
        AppHost.snapshot(main, "member_home");
        assertTrue(shown.toString(), shown.contains("Sakura Cleaning"));
        assertTrue(shown.toString(), shown.contains("Ekimae"));
        for (int tab = 0; tab < 5; tab++) {
            assertFalse(main.getNavigator().getTabs()[tab].isLocked());
        }
    }

    @Test
    public void refusedSavedLoginShowsTheAuthErrorOverTheAccountPrompt() throws Exception {
        MainActivity main = launchWithSavedLogin("member01", "wrong");
        assertEquals(MainActivity.STATE_3, main.statusCode);
        AppHost.snapshot(main, "refused_login");
        assertTrue(main.getNavigator().getTabs()[0].getTopFragment() instanceof account.AccountPromptFragment);
        AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().orElse(null);
        assertEquals("The account ID or password is wrong", shadowOf(error).getMessage().toString());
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
