/*
 * Robolectric starts ExampleApplication through the Config annotation, so its tracking calls run
 * before the test. The test brings the network up, waits for a session and then for at least three
 * collected requests, and prints each one.
 */
package com.jalrinia.android.example;

import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.core.TrackerTestBase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Runs the README's example app against the stand-in server and prints what the server received.
 */
@Config(application = ExampleApplication.class)
public class ExampleApplicationTest extends TrackerTestBase {

    @Test
    public void theExampleReachesTheServer() {
        networkUp();
        await(() -> NextUser.getTracker().hasSession());
        // The most recently registered device is taken to be the one this run created.
        String deviceCookie = server.devices().get(server.devices().size() - 1);
        await(() -> server.collected(deviceCookie).size() >= 3);

        for (Map<String, String> request : server.collected(deviceCookie)) {
            System.out.println("server received: " + request);
        }
    }
}
