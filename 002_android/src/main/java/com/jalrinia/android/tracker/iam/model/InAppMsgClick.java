package com.jalrinia.android.tracker.iam.model;

import com.jalrinia.android.tracker.model.NUEvent;

import java.util.List;

/**
 * A click configuration built in code, from a link of an HTML message.
 */
public class InAppMsgClick extends InAppMsgClickConfiguration {

    public void setAction(InAppMsgAction action) {
        this.action = action;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTrackEvents(List<NUEvent> trackEvents) {
        this.trackEvents = trackEvents;
    }
}
