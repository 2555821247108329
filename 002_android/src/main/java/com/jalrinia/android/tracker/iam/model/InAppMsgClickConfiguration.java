package com.jalrinia.android.tracker.iam.model;

import com.jalrinia.android.tracker.model.NUEvent;

import java.io.Serializable;
import java.util.List;

/**
 * The action of a click, the link it opens for URL and DEEP_LINK, and the events it tracks.
 */
public class InAppMsgClickConfiguration implements Serializable {

    protected InAppMsgAction action;

    protected String value;

    protected List<NUEvent> trackEvents;

    public InAppMsgAction getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public List<NUEvent> getTrackEvents() {
        return trackEvents;
    }
}
