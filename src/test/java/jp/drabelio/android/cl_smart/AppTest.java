package jp.drabelio.android.cl_smart;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import server.ShopServer;

/** Tests of the running app: the stand-in server on the app's port, one FirebaseApp a test. */
public abstract class AppTest {
    protected static ShopServer server;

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
}
