package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

/**
 * What the message does when clicked: click for the message itself, click0 and click1 for its two
 * buttons, dismiss for its close button.
 */
public class InAppMsgInteractions implements Serializable {

    private InAppMsgClickConfiguration click;

    private InAppMsgClickConfiguration click0;

    private InAppMsgClickConfiguration click1;

    private InAppMsgClickConfiguration dismiss;

    /**
     * Comma-separated parameters attached to the message's delivered, displayed, dismissed and
     * clicked events.
     */
    private String nuTrackingParams;

    public InAppMsgClickConfiguration getClick() {
        return click;
    }

    public InAppMsgClickConfiguration getClick0() {
        return click0;
    }

    public InAppMsgClickConfiguration getClick1() {
        return click1;
    }

    public InAppMsgClickConfiguration getDismiss() {
        return dismiss;
    }

    public String getNuTrackingParams() {
        return nuTrackingParams;
    }
}
