/*
 * Application whose onCreate starts the tracker with itself as context. It then tracks, in this
 * order, a user with an email, an app_started event with one parameter, and a "home" screen.
 */
package com.jalrinia.android.example;

import android.app.Application;

import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.model.NUEventBuilder;
import com.jalrinia.android.tracker.model.NUUser;

/**
 * The README's example app: it starts the library and tracks a few things.
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        NextUser.getTracker().initialize(this);

        NUUser user = new NUUser();
        user.setEmail("ann@example.org");
        NextUser.getTracker().trackUser(user);
        NextUser.getTracker().trackEvent(new NUEventBuilder("app_started").withFirstParameter("example").build());
        NextUser.getTracker().trackScreen("home");
    }
}
