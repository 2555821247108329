package com.jalrinia.android.tracker.core.internal.model;

import java.util.List;

/**
 * Payload of the in-app message check: the names of the tracked events, sent as Gson JSON.
 */
public class NUInAppMsgCheckEvent {

    private List<String> events;
    private String deviceCookie;
    private String wid;

    /**
     * The live list, not a copy.
     */
    public List<String> getEvents() {
        return events;
    }

    public void setEvents(List<String> events) {
        this.events = events;
    }

    public void setDeviceCookie(String deviceCookie) {
        this.deviceCookie = deviceCookie;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }
}
