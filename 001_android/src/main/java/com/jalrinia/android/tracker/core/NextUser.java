/*
 * Static entry points that expose the object returned by TrackerManager.getInstance() through
 * three narrower interfaces: tracking, notifications and cart.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.tracker.NUCartManager;
import com.jalrinia.android.tracker.NUNotificationsManager;
import com.jalrinia.android.tracker.NUTracker;

public class NextUser {

    public static NUTracker getTracker() {
        return TrackerManager.getInstance();
    }

    public static NUNotificationsManager getNotificationsManager() {
        return TrackerManager.getInstance();
    }

    public static NUCartManager getCartManager() {
        return TrackerManager.getInstance();
    }

}
