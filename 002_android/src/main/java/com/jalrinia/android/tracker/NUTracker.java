/*
 * Declares the tracking operations: track calls for users, user variables, screens and events that
 * report success as a boolean, getting and setting the current user, a session check, product
 * views, disabling, and registering or removing observers.
 */
package com.jalrinia.android.tracker;

import android.app.Application;

import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.tracker.model.NUUserVariables;

import java.util.List;

/**
 * Public tracking API, returned by NextUser.getTracker().
 */
public interface NUTracker {

    void initialize(Application application);

    boolean trackUser(NUUser user);

    boolean trackUserVariables(NUUserVariables userVariables);

    NUUser getUser();

    void setUser(NUUser user);

    boolean trackScreen(String screenName);

    boolean trackEvent(NUEvent event);

    boolean trackEvents(List<NUEvent> events);

    boolean hasSession();

    void viewedProduct(String id);

    void disable();

    void registerObserver(NUActionObserver observer);

    void unregisterObserver(NUActionObserver observer);
}
