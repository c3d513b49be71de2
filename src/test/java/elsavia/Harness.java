package elsavia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import elsavia.call.StaticVar;
import stub.BackendServer;

/** Shared by the tests and the start: the stand-in backend, and waiting on the app's main thread. */
public class Harness {

    /** Starts the stand-in backend and points the app's settings at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = new BackendServer();
        StaticVar.domain = backend.url();
        StaticVar.wsUrl = backend.url().replace("http", "ws") + "/ws";
        StaticVar.iid = "";
        StaticVar.deviceid = "";
        return backend;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
