package jp.drabelio.android.cl_smart;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;

import server.ShopServer;

/**
 * Tests of the running app: the stand-in server on the app's port, seeded afresh for each test, and
 * one FirebaseApp a test.
 */
public abstract class AppTest {
    protected static ShopServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so no test sees what an earlier one changed on it.
        server = ShopServer.start(ShopServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A returning user opens the app: the terms accepted and the update guide seen before, and a
     * saved login when an account is given.
     */
    protected static MainActivity openMain(AppHost host, String account, String password) {
        // A new process: no screen of an earlier test holds the app suspended.
        CLApplication.resume();
        // Set before launch so the screens it starts find them.
        CLApplication.instance.getAppState().setShopMode(true);
        CLApplication.instance.setReady(true);
        if (account != null) {
            // As after a login through the account prompt, which turns the notify flag on.
            CLApplication.instance.getAppState().setNotifyEnabled(true);
            CLApplication.instance.getAppState().saveAccount(account, password);
        }
        host.launch();
        // The first screen the launch starts is passed over.
        host.follow(3000);
        // The main screen gets a longer wait than the first.
        MainActivity main = (MainActivity) host.follow(5000);
        AppHost.settle(1500);
        return main;
    }

    /** One process, one FirebaseApp: each test's new application initialises it again. */
    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }
}
