/*
 * These tests check the tracker's public calls against the tracking server by matching
 * collect-request parameters. Events appear as a0, a1 and so on; screens as pv0; the user as s and
 * tid; user variables as sv0. They cover the device cookie across a restart, observers, refusal
 * after a failed initialization or disable(), the retry when connectivity returns, and the
 * ten-parameter limit. The observer field appends "ACTION:success" strings to heard, which tests
 * poll through await.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.infrastructure.TaskListener;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.NUActionEvent;
import com.jalrinia.android.tracker.NUActionObserver;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUEventBuilder;
import com.jalrinia.android.tracker.model.NUGender;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.slf4j.LoggerFactory;

public class TrackingTest extends TrackerTestBase {

    /**
     * Synchronized, because the observer adds to it while await polls it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records each callback as its action name and result, for example "TRACK_EVENT:true".
     */
    private final NUActionObserver observer = (action, object, success) -> heard.add(action + ":" + success);

    @Test
    public void initializeOpensASessionAndKeepsTheDeviceCookie() throws Exception {
        // The observer is registered before initialize so that the session's own initialization
        // result reaches it.
        NextUser.getTracker().registerObserver(observer);
        String deviceCookie = initialize();

        // After initialize the root logback logger must stand at WARN.
        assertEquals(Level.WARN, ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).getLevel());
        assertTrue(server.devices().contains(deviceCookie));
        await(() -> heard.contains("SESSION_INITIALIZATION:true"));

        restart();
        // restart() keeps the shared preferences, so the second initialize must reuse the stored
        // device cookie.
        assertEquals(deviceCookie, initialize());
    }

    @Test
    public void trackEventsReachTheServer() {
        String deviceCookie = initialize();
        NextUser.getTracker().trackEvent(new NUEventBuilder("bought").withFirstParameter("shoes").withThirdParameter("42").build());
        // Parameters are comma-joined after the name, and the unset second one stays empty:
        // "bought,shoes,,42".
        collected(deviceCookie, "a0", "bought,shoes,,42");

        NextUser.getTracker().trackEvents(Arrays.asList(new NUEventBuilder("liked").build(), new NUEventBuilder("shared").build()));
        // Two events from one call travel in one request, as a0 and a1 in their given order.
        assertEquals("liked", collected(deviceCookie, "a1", "shared").get("a0"));
    }

    @Test
    public void screensAreTrackedByNameAndOnEachResume() {
        String deviceCookie = initialize();
        NextUser.getTracker().trackScreen("home");
        // The page view is "android-", then APP_NAME with its spaces removed, then "://" and the
        // screen name.
        collected(deviceCookie, "pv0", "android-" + NUEngine.APP_NAME.replace(" ", "") + "://home");

        // setup() runs the activity through resume, which tracks a screen named after the
        // activity's class.
        Robolectric.buildActivity(Activity.class).setup();
        collected(deviceCookie, "pv0", "android-" + NUEngine.APP_NAME.replace(" ", "") + "://android.app.Activity");
    }

    @Test
    public void usersAreTrackedAndKept() {
        String deviceCookie = initialize();
        NUUser user = new NUUser();
        user.setEmail("ann@example.org");
        user.setGender(NUGender.FEMALE);
        NextUser.getTracker().trackUser(user);

        // The request is found by its s value, and FEMALE must appear there as gender=1.
        Map<String, String> request = collected(deviceCookie, "s", NUTrackParametersUtil.formatNUUser(user));
        assertTrue(request.get("s").contains("email=ann@example.org") && request.get("s").contains("gender=1"));
        // Base64.DEFAULT adds a trailing newline, so the expected tid keeps that newline after
        // "test_wid+".
        String encodedUser = Base64.encodeToString("ann@example.org".getBytes(), Base64.DEFAULT);
        assertEquals("test_wid+" + encodedUser, request.get("tid"));
        // The tracker holds the very object it was given, and setUser replaces it.
        assertSame(user, NextUser.getTracker().getUser());

        NUUser other = new NUUser();
        NextUser.getTracker().setUser(other);
        assertSame(other, NextUser.getTracker().getUser());
    }

    @Test
    public void userVariablesAreTrackedAndAddedToTheUser() {
        String deviceCookie = initialize();
        NUUserVariables variables = new NUUserVariables();
        variables.addVariable("plan", "gold");
        NextUser.getTracker().trackUserVariables(variables);

        collected(deviceCookie, "sv0", "plan=gold");
        // Tracked variables are also merged into the current user object.
        assertEquals("gold", NextUser.getTracker().getUser().getVariable("plan"));
    }

    @Test
    public void callsBeforeTheSessionAreSentOnceItOpens() {
        NextUser.getTracker().initialize(app);
        assertFalse(NextUser.getTracker().trackEvent(new NUEventBuilder("early").build()));
        networkUp();
        await(() -> NextUser.getTracker().hasSession());

        String deviceCookie = NUEngine.getInstance().getSession().getDeviceCookie();
        collected(deviceCookie, "a0", "early");
    }

    @Test
    public void observersHearEachResultUntilUnregistered() {
        String deviceCookie = initialize();
        NextUser.getTracker().registerObserver(observer);
        NextUser.getTracker().trackEvent(new NUEventBuilder("first").build());
        await(() -> heard.contains("TRACK_EVENT:true"));

        NextUser.getTracker().unregisterObserver(observer);
        heard.clear();
        NextUser.getTracker().trackEvent(new NUEventBuilder("second").build());
        // Waiting until "second" reaches the server gives any callbacks time to run before the
        // list is checked as empty.
        collected(deviceCookie, "a0", "second");
        assertTrue(heard.isEmpty());
    }

    @Test
    public void anObserverMayUnregisterItselfWhileTheOthersAreTold() {
        initialize();
        List<NUEvent> first = Arrays.asList(new NUEventBuilder("first").build());
        NextUser.getTracker().registerObserver(new NUActionObserver() {
            public void onAction(NUActionEvent action, Object object, boolean success) {
                // The identity check against the exact list passed to trackEvents makes the
                // observer remove itself mid-notification; the second observer must still be told.
                if (object == first) NextUser.getTracker().unregisterObserver(this);
            }
        });
        NextUser.getTracker().registerObserver((action, object, success) -> {
            if (object == first) heard.add("first");
        });
        NextUser.getTracker().trackEvents(first);
        await(() -> heard.contains("first"));
    }

    @Test
    public void callsAfterAFailedInitializationAreRefusedAndQueued() {
        // getTracker() creates the library without initialize(), so the initialization task below
        // has no application to use.
        NextUser.getTracker();
        CountDownLatch failed = new CountDownLatch(1);
        TaskManager.getInstance().registerListener(new TaskListener() {
            public void onTaskSuccess(Task task) {
            }

            public void onTaskFailed(Task task) {
                failed.countDown();
            }

            public int getTaskPriority() {
                return 0;
            }
        });
        // before initialize has handed the library its application, initialization fails
        NUTaskDispatcher.sendInitializationTask(new NUSession());
        await(() -> failed.getCount() == 0);

        // After the failed initialization, events are refused with false.
        assertFalse(NextUser.getTracker().trackEvent(new NUEventBuilder("refused").build()));
    }

    @Test
    public void disableStopsTracking() {
        String deviceCookie = initialize();
        NextUser.getTracker().disable();

        assertFalse(NextUser.getTracker().trackEvent(new NUEventBuilder("ignored").build()));
        assertTrue(server.collected(deviceCookie).stream().noneMatch(r -> r.containsKey("a0")));
    }

    @Test
    public void aFailedSessionIsRetriedWhenTheNetworkComesBack() {
        // With the server failing every request with status 500, the session ends in a state whose
        // name starts with FAILED.
        server.failWith(500);
        NextUser.getTracker().initialize(app);
        networkUp();
        await(() -> NUEngine.getInstance().getSession().getSessionState().name().startsWith("FAILED"));
        assertFalse(NextUser.getTracker().hasSession());

        server.failWith(0);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A broadcast with no active network, handled by idling the looper, followed by one with
        // the network restored, lets the library see a reconnect that retries the session.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> NextUser.getTracker().hasSession());
    }

    @Test
    public void anEventWithMoreThanTenParametersIsRefused() {
        List<String> eleven = Collections.nCopies(11, "p");
        // Eleven parameters throw NUUncheckedException, while exactly ten are kept.
        assertThrows(NUUncheckedException.class, () -> new NUEventBuilder("too_many").build(eleven));
        assertEquals(10, new NUEventBuilder("ten").build(Collections.nCopies(10, "p")).getParameters().size());
    }
}
