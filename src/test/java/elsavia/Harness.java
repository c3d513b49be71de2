/*
 * Base class for the Robolectric tests. Before each test it starts a new BackendServer on a free
 * port, points StaticVar.domain and wsUrl at it and clears the ids; after each test it shuts the
 * server down. waitFor drives the main looper while polling, so callbacks posted by Retrofit and
 * runOnUiThread actually run.
 */
package elsavia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import elsavia.call.StaticVar;
import stub.BackendServer;

/** Shared by the tests and the start: the app under Robolectric, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected BackendServer backend;

    /** Starts the stand-in backend and points the app's settings at it. */
    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        StaticVar.domain = backend.url();
        StaticVar.wsUrl = backend.url().replace("http", "ws") + "/ws";
        // StaticVar is static, so without this reset a call id from one test would turn the next
        // test into the viewing side.
        StaticVar.iid = "";
        StaticVar.deviceid = "";
    }

    @After
    public void stopBackend() throws Exception {
        backend.server.shutdown();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked before the first sleep, so a condition that already holds
        // returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Without idling the main looper, posted callbacks never run, and a condition that
            // depends on them would time out.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
