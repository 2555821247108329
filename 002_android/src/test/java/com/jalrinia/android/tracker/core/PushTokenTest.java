/*
 * These tests check that Firebase registration tokens reach the tracking server. A token should be
 * saved under user_token_key, sent as the device's token, and announced with an android_subscribed
 * event. The token can come from the FirebaseInstanceId instance, through
 * NUFirebaseIDService.onTokenRefresh, or directly through NUFirebaseMessagingService.onNewToken.
 * persistedToken() and server.token() are polled to see which token is current.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalrinia.android.tracker.core.internal.NUSharedPreferences;
import com.jalrinia.android.tracker.firebase.NUFirebaseIDService;
import com.jalrinia.android.tracker.firebase.NUFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTokenTest extends TrackerTestBase {

    private static final String FIREBASE_TOKEN = FirebaseInstanceId.getInstance().getToken();

    @Test
    public void theFirebaseTokenIsRegisteredAfterTheSession() {
        // a token handed on before the library starts waits for the session
        Robolectric.setupService(NUFirebaseIDService.class).onTokenRefresh();
        Robolectric.setupService(NUFirebaseMessagingService.class).onNewToken(FIREBASE_TOKEN);
        String deviceCookie = initialize();

        await(() -> FIREBASE_TOKEN.equals(server.token(deviceCookie)));
        // A subscription shows up twice: as the a0 event and as the user variable
        // android_subscribed=true in sv0.
        collected(deviceCookie, "a0", "android_subscribed");
        collected(deviceCookie, "sv0", "android_subscribed=true");
    }

    @Test
    public void newAndRefreshedTokensAreRegisteredOnce() {
        String deviceCookie = initialize();
        // Waiting for the first registration to be saved keeps it from racing the refreshes below,
        // so the event count stays exact.
        await(() -> FIREBASE_TOKEN.equals(persistedToken()));
        // The token already registered is not sent again: three registrations, three events.
        Robolectric.setupService(NUFirebaseIDService.class).onTokenRefresh();
        Robolectric.setupService(NUFirebaseMessagingService.class).onNewToken("new-token");
        await(() -> "new-token".equals(persistedToken()));
        assertEquals("new-token", server.token(deviceCookie));

        Robolectric.setupService(NUFirebaseIDService.class).onTokenRefresh();
        // The refresh switches the token back to the instance's own, giving the third
        // android_subscribed event.
        await(() -> FIREBASE_TOKEN.equals(persistedToken()) && tracked(deviceCookie, "android_subscribed") == 3);
        assertEquals(FIREBASE_TOKEN, server.token(deviceCookie));
    }

    @Test
    public void unregisterUnsubscribesTheToken() {
        String deviceCookie = initialize();
        await(() -> FIREBASE_TOKEN.equals(persistedToken()));

        NextUser.getNotificationsManager().unregisterRegistrationToken();

        await(() -> server.token(deviceCookie) == null);
    }

    private String persistedToken() {
        // Reads the same preference the library writes, with null when nothing has been saved.
        return NUSharedPreferences.readString(app, "user_token_key", null);
    }
}
