/*
 * Static entry points that return the shared NUEngine instance as tracker and notifications
 * manager, and its CartEngine manager for cart operations.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.tracker.NUCartManager;
import com.jalrinia.android.tracker.NUNotificationsManager;
import com.jalrinia.android.tracker.NUTracker;

/**
 * NextUser SDK facade.
 */

public class NextUser {

    public static NUTracker getTracker() {
        return NUEngine.getInstance();
    }

    public static NUNotificationsManager getNotificationsManager() {
        return NUEngine.getInstance();
    }

    public static NUCartManager getCartManager()
    {
        return NUEngine.getInstance().getManager(CartEngine.class);
    }
}
