package com.jalrinia.android.tracker.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.core.internal.NUSharedPreferences;
import com.jalrinia.stubs.TrackingServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts the library afresh, as a new app process does, against the stand-in tracking
 * server on the port that the build reserved and wrote into the tests' nextuser.properties.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackerTestBase {

    protected static TrackingServer server;

    protected Application app;

    @Before
    public void startAfresh() throws Exception {
        if (server == null) {
            server = new TrackingServer(Integer.getInteger("stub.server.port"));
            server.start();
        }
        server.failWith(0);
        TaskManager old = (TaskManager) setStatic(TaskManager.class, "_instance", null);
        if (old != null) {
            ExecutorService workers = (ExecutorService) field(TaskManager.class, "executorService").get(old);
            workers.shutdownNow();
            workers.awaitTermination(5, TimeUnit.SECONDS);
        }
        setStatic(NUEngine.class, "_instance", null);
        setStatic(NUSharedPreferences.class, "prefs", null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the library as an app does. Android hands a new connectivity receiver the current
     * network state at once, which opens the session; here the test sends that broadcast.
     */
    protected String initialize() {
        NextUser.getTracker().initialize(app);
        await(() -> NUEngine.getInstance().getSession().getConnectivityChangeReceiver() != null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> NextUser.getTracker().hasSession());
        return NUEngine.getInstance().getSession().getDeviceCookie();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the device's collect request that holds the key, and returns its parameters. */
    protected static Map<String, String> collected(String deviceCookie, String key) {
        Map<String, String>[] found = new Map[1];
        await(() -> {
            List<Map<String, String>> requests = server.collected(deviceCookie);
            for (Map<String, String> request : requests) {
                if (request.containsKey(key)) {
                    found[0] = request;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = field(type, name);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** How many of the device's collect requests tracked the event (as their first, a0). */
    protected static long tracked(String deviceCookie, String event) {
        return server.collected(deviceCookie).stream().filter(request -> event.equals(request.get("a0"))).count();
    }
}
