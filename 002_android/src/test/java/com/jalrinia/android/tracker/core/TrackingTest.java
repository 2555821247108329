package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrinia.android.tracker.model.NUEventBuilder;

import java.util.Map;

import org.junit.Test;

public class TrackingTest extends TrackerTestBase {

    @Test
    public void initializeOpensASession() {
        String deviceCookie = initialize();

        assertTrue(server.devices().contains(deviceCookie));
    }

    @Test
    public void trackEventReachesTheServer() {
        String deviceCookie = initialize();
        NextUser.getTracker().trackEvent(new NUEventBuilder("bought").build());

        Map<String, String> request = collected(deviceCookie, "a0");
        assertEquals("bought", request.get("a0"));
    }
}
