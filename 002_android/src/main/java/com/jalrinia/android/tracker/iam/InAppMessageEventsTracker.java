package com.jalrinia.android.tracker.iam;

import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tracks events for In-App Message campaigns on behalf of HTML InApp message.
 * <p>
 * Like: when user performs interaction over dismiss button, client app can call track method to report track event.
 */
public class InAppMessageEventsTracker {

    /**
     * Stays null until a non-empty string is set. The same list is attached to every event this
     * tracker sends.
     */
    private List<String> params;

    public InAppMessageEventsTracker() {
    }

    public InAppMessageEventsTracker(String params) {
        setParams(params);
    }

    public void setParams(String params) {
        if (!StringUtil.isEmpty(params)) {
            // The split does not trim, so "a, b" gives ["a", " b"]. The resulting list has a fixed
            // size.
            this.params = Arrays.asList(params.split(","));
        }
    }

    public void track(String eventName) {
        NextUser.getTracker().trackEvent(toTrackEvent(eventName));
    }

    /**
     * Sends all events in a single trackEvents call. A null list throws NullPointerException.
     */
    public void track(List<String> eventNames) {
        List<NUEvent> trackNUEvents = new ArrayList<>(eventNames.size());
        for (String eventName : eventNames) {
            trackNUEvents.add(toTrackEvent(eventName));
        }
        NextUser.getTracker().trackEvents(trackNUEvents);
    }

    private NUEvent toTrackEvent(String eventName) {
        return new NUEvent(eventName, params);
    }
}
