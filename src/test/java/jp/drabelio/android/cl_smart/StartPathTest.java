/*
 * Drives the app from launch through Splash to the main screen against the ShopServer held in the
 * inherited server field, covering a saved login, a refused login, the update offer, a server
 * error, restoring saved state and the first run. Each path runs through an AppHost: launch starts
 * the launcher, follow waits up to the given milliseconds for the next started activity, and
 * settle lets queued work finish. Robolectric does not hand results from one activity to another,
 * so the tests pass them on with receiveResult and host.lastIntent. Login state is written to the
 * app state before launch so it is in place when Splash starts.
 */
package jp.drabelio.android.cl_smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import jp.drabelio.android.cl_smart.menu.UseAgreementActivity;
import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest extends AppTest {
    /** Launches with a saved login: shop mode and the account/password pair the app keeps. */
    private static MainActivity launchWithSavedLogin(String account, String password) {
        return launchWithSavedLogin(new AppHost(), account, password);
    }

    /**
     * The host is passed in when the caller still needs it afterwards, for lastIntent or for
     * following further screens.
     */
    private static MainActivity launchWithSavedLogin(AppHost host, String account, String password) {
        CLApplication.instance.getAppState().setShopMode(true);
        CLApplication.instance.getAppState().saveAccount(account, password);
        host.launch();
        // The first follow must reach Splash; the second waits longer, 5000 ms, because the login
        // request to the server runs before MainActivity starts.
        assertTrue(host.follow(3000) instanceof SplashActivity);
        Activity main = host.follow(5000);
        assertTrue(main instanceof MainActivity);
        // Lets the home screen's requests answer and fill its views before the caller reads texts
        // or state.
        AppHost.settle(2000);
        return (MainActivity) main;
    }

    @Test
    public void savedLoginOpensTheMembersHomeCardWithAllTabs() throws Exception {
        MainActivity main = launchWithSavedLogin("member0001", "pass1234");
        assertEquals(MainActivity.STATE_SUCCESS, main.statusCode);
        List<String> shown = AppHost.texts(main);
        System.out.println(shown);
        AppHost.snapshotReadable(main, "member_home");
        // Both names come from the server's data for member0001, so they only appear once the
        // login succeeded.
        assertTrue(shown.toString(), shown.contains("Sakura Cleaning"));
        assertTrue(shown.toString(), shown.contains("Ekimae"));
        // Rank 20 with 300 points to the next rank, 30.
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.home_next_rank_description_format,
                300, app.model.MemberRank.tierName(30))));
        // A logged-in member has all five tabs open; on the first run below, tabs 1 to 4 stay
        // locked.
        for (int tab = 0; tab < 5; tab++) {
            assertFalse(main.getNavigator().getTabs()[tab].isLocked());
        }
    }

    @Test
    public void refusedSavedLoginShowsTheAuthErrorOverTheAccountPrompt() throws Exception {
        MainActivity main = launchWithSavedLogin("member0001", "wrong");
        assertEquals(MainActivity.STATE_ACCOUNT_INVALID, main.statusCode);
        AppHost.snapshotReadable(main, "refused_login");
        assertTrue(main.getNavigator().getTabs()[0].getTopFragment() instanceof account.AccountPromptFragment);
        // Takes the first AlertDialog that is still showing; if there is none, shadowOf(null)
        // fails the test.
        AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).findFirst().orElse(null);
        assertEquals("The account ID or password is wrong", shadowOf(error).getMessage().toString());
    }

    @Test
    public void newerVersionAtTheServerIsOfferedOnTheHomeScreen() throws Exception {
        // Kept so that host.lastIntent, the intent that started the guide, can be used to hand the
        // guide's result back to main.
        AppHost host = new AppHost();
        MainActivity main = launchWithSavedLogin(host, "member0001", "pass1234");
        // The first launch shows the update guide first; the offer follows once it closes.
        ModalActivity guide = (ModalActivity) host.follow(3000);
        guide.closeUpdateInfoGuide();
        // Delivers the guide's cancel result to main by hand, which is what lets the offer dialog
        // appear.
        shadowOf(main).receiveResult(host.lastIntent, Activity.RESULT_CANCELED, null);
        AppHost.settle(500);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_message_version_up), shadowOf(offer).getMessage().toString());
        AppHost.tap(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.settle(200);
        // The positive button is expected to start the store page as a new activity, which this
        // reads off the application.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=jp.drabelio.android.cl_smart", market.getDataString());
    }

    @Test
    public void appErrorOfARequestReachesTheGlobalErrorDialog() throws Exception {
        MainActivity main = launchWithSavedLogin("member0001", "pass1234");
        // The server goes into maintenance: every call answers HTTP 503, which the app reports as
        // the app error 11503.
        server.stop();
        HttpServer maintenance = HttpServer.create(new InetSocketAddress("127.0.0.1", ShopServer.PORT), 0);
        maintenance.createContext("/", exchange -> {
            // A response length of -1 sends the 503 status with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        maintenance.start();
        try {
            // The title bar's left item starts a request, which now meets the 503.
            AppHost.tap(main.findViewById(R.id.titleBarLeftItemsLayout));
            AppHost.settle(1500);
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.common_system_error_message_format, "11503"),
                    shadowOf(error).getMessage().toString());
        } finally {
            // stop(0) frees the port at once so ShopServer can bind it again; the restarted one
            // goes back into server for what runs after this test.
            maintenance.stop(0);
            server = ShopServer.start(ShopServer.PORT);
        }
    }

    @Test
    public void restoringTheMainScreenWithNoSavedFilesKeepsTheEmptyLists() {
        // A saved state that has only a success statusCode restores MainActivity with no saved
        // data files behind it.
        android.os.Bundle saved = new android.os.Bundle();
        saved.putInt("statusCode", MainActivity.STATE_SUCCESS);
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup(saved);
        AppHost.settle(1000);
        CLApplication app = CLApplication.instance;
        // Each list must still be non-null after the restore, even though nothing was saved for
        // it.
        assertTrue(app.getUserData() != null && app.getHistoryList() != null && app.getNoticeList() != null
                && app.getCouponList() != null && app.getQuestionList() != null && app.getNewestList() != null);
    }

    /** First run: Launcher, Splash, then the terms of use for a result; returns the terms screen. */
    private static Activity openTerms(AppHost host) {
        host.launch();
        assertTrue(host.follow(3000) instanceof SplashActivity);
        Activity terms = host.follow(3000);
        assertTrue(terms instanceof UseAgreementActivity);
        AppHost.settle(1500);
        return terms;
    }

    @Test
    public void firstRunShowsTheTermsAndAcceptingOpensTheAccountPromptWithTabsLocked() throws Exception {
        AppHost host = new AppHost();
        Activity terms = openTerms(host);
        // Index 0 is the launcher and index 1 is Splash, which asked the terms screen for its
        // result.
        Activity splash = host.screens.get(1);
        System.out.println(AppHost.texts(terms));
        AppHost.snapshotReadable(terms, "first_run_terms");
        AppHost.tap(terms.findViewById(R.id.decisionButton));
        // Accepting sets RESULT_OK on the terms screen, and the next line passes it to Splash,
        // which then starts MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        shadowOf(splash).receiveResult(host.lastIntent, Activity.RESULT_OK, null);
        MainActivity main = (MainActivity) host.follow(3000);
        AppHost.settle(2000);
        System.out.println(AppHost.texts(main));
        AppHost.snapshotReadable(main, "first_run_main");
        assertEquals(-2, main.statusCode);
        assertTrue(main.getNavigator().getTabs()[0].getTopFragment() instanceof account.AccountPromptFragment);
        // The company signs up online: Login and QR show at once, with no question and no Yes.
        assertTrue(main.findViewById(R.id.loginButtonLayout).isShown() && !main.findViewById(R.id.yesButton).isShown());
        // Only the first tab, which holds the account prompt, stays open before login.
        assertFalse(main.getNavigator().getTabs()[0].isLocked());
        for (int tab = 1; tab < 5; tab++) {
            assertTrue(main.getNavigator().getTabs()[tab].isLocked());
        }
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        AppHost host = new AppHost();
        Activity terms = openTerms(host);
        Activity splash = host.screens.get(1);
        // Back on the terms screen declines them; whatever result code that leaves is passed to
        // Splash unchanged.
        terms.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(splash).receiveResult(host.lastIntent, shadowOf(terms).getResultCode(), null);
        assertTrue(splash.isFinishing());
        // Once Splash finishes, no further activity starts within 500 ms.
        assertEquals(null, host.follow(500));
    }
}
