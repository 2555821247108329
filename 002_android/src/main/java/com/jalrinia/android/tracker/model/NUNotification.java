package com.jalrinia.android.tracker.model;

import com.jalrinia.android.tracker.firebase.configuration.AndroidConfig;

import java.util.List;

/**
 * A push notification handed to the app to show, with the events to track when it is clicked or
 * dismissed.
 */
public class NUNotification {

    private AndroidConfig androidConfig;
    private List<NUEvent> clickedEvents;
    private List<NUEvent> dismissedEvents;

    public AndroidConfig getAndroidConfig() {
        return androidConfig;
    }

    public void setAndroidConfig(AndroidConfig androidConfig) {
        this.androidConfig = androidConfig;
    }

    public List<NUEvent> getClickedEvents() {
        return clickedEvents;
    }

    public void setClickedEvents(List<NUEvent> clickedEvents) {
        this.clickedEvents = clickedEvents;
    }

    public List<NUEvent> getDismissedEvents() {
        return dismissedEvents;
    }

    public void setDismissedEvents(List<NUEvent> dismissedEvents) {
        this.dismissedEvents = dismissedEvents;
    }
}
