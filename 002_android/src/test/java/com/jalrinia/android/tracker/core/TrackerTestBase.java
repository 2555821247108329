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
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts with the library afresh, as a new app process does, against the stand-in tracking
 * server on the port that the build reserved and wrote into the tests' nextuser.properties.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackerTestBase {

    protected static TrackingServer server;

    protected Application app;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = new TrackingServer(Integer.getInteger("stub.server.port"));
            server.start();
        }
        server.failWith(0);
        app = RuntimeEnvironment.getApplication();
    }

    /** The next test, and the app that Robolectric makes for it, start the library afresh. */
    @After
    public void stopLibrary() throws Exception {
        restart();
        setStatic(NUSharedPreferences.class, "prefs", null);
    }

    /** A new app process on the same device: the library's singletons go, the preferences stay. */
    protected static void restart() throws Exception {
        // the old cart worker finishes its tasks first, or it would write its cart into the next app
        NUEngine engine = (NUEngine) field(NUEngine.class, "_instance").get(null);
        CartEngine cart = engine == null ? null : engine.getManager(CartEngine.class);
        if (cart != null) {
            Thread worker = (Thread) field(CartEngine.class, "workerThread").get(cart);
            Collection<?> tasks = (Collection<?>) field(CartEngine.class, "cartTaskQueue").get(cart);
            await(() -> tasks.isEmpty() && worker.getState() == Thread.State.WAITING);
        }
        TaskManager old = (TaskManager) setStatic(TaskManager.class, "_instance", null);
        if (old != null) {
            ExecutorService workers = (ExecutorService) field(TaskManager.class, "executorService").get(old);
            workers.shutdownNow();
            workers.awaitTermination(5, TimeUnit.SECONDS);
        }
        setStatic(NUEngine.class, "_instance", null);
    }

    /** Starts the library as an app does and waits for its session. */
    protected String initialize() {
        NextUser.getTracker().initialize(app);
        networkUp();
        await(() -> NextUser.getTracker().hasSession());
        return NUEngine.getInstance().getSession().getDeviceCookie();
    }

    /**
     * Android hands a new connectivity receiver the current network state at once, and tells it of
     * each change; here the test sends that broadcast once the library has started its managers.
     */
    protected void networkUp() {
        await(() -> NUEngine.getInstance().getManager(NUIAMWorkflowManager.class) != null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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

    /** Waits for the device's collect request whose key holds the value, and returns its parameters. */
    protected static Map<String, String> collected(String deviceCookie, String key, String value) {
        List<Map<String, String>>[] requests = new List[1];
        await(() -> (requests[0] = server.collected(deviceCookie)).stream().anyMatch(r -> value.equals(r.get(key))));
        return requests[0].stream().filter(r -> value.equals(r.get(key))).findFirst().get();
    }

    protected static Field field(Class<?> type, String name) throws NoSuchFieldException {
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
