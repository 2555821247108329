package com.jalrinia.android.tracker;

import com.jalrinia.android.tracker.model.NUNotification;

import java.util.Map;

/**
 * Public push API, returned by NextUser.getNotificationsManager().
 */
public interface NUNotificationsManager {

    boolean initialized();

    void submitRegistrationToken(String token);

    void unregisterRegistrationToken();

    /**
     * Handles the data of a push. Returns the notification to show when handleNotification is
     * set and the push is a remote notification, otherwise null.
     */
    NUNotification onFCMPush(Map<String, String> data, boolean handleNotification);
}
