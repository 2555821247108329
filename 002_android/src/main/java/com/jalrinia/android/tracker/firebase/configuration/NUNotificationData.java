/*
 * Holds the tracking data that a remote notification carries: a key, the Android display settings,
 * a message type, and three lists of events to track when the notification is delivered, dismissed
 * or clicked. Gson fills the fields from the JSON names given in SerializedName, and the messaging
 * service turns this object back into JSON for its broadcast.
 */
package com.jalrinia.android.tracker.firebase.configuration;

import com.google.gson.annotations.SerializedName;
import com.jalrinia.android.tracker.model.NUEvent;

import java.io.Serializable;
import java.util.List;

public class NUNotificationData implements Serializable {
    /**
     * Read from the JSON key sha_key. The keys with a leading underscore below are mapped the same
     * way.
     */
    @SerializedName("sha_key")
    private String shaKey;

    @SerializedName("_notification")
    AndroidConfig androidConfig;

    /**
     * Gson leaves this list, and the two lists after it, null when the matching key is absent from
     * the JSON.
     */
    @SerializedName("_delivered")
    protected List<NUEvent> deliveredTrackActions;

    @SerializedName("_dismissed")
    protected List<NUEvent> dismissedTrackActions;

    @SerializedName("_clicked")
    protected List<NUEvent> clickedTrackActions;

    /**
     * Without SerializedName, Gson reads and writes this field under its own name, type.
     */
    protected NURemoteMessageType type;

    public String getShaKey() {
        return shaKey;
    }

    public void setShaKey(String shaKey) {
        this.shaKey = shaKey;
    }

    public NURemoteMessageType getType() {
        return type;
    }

    public void setType(NURemoteMessageType type) {
        this.type = type;
    }

    public AndroidConfig getAndroidConfig() {
        return androidConfig;
    }

    public void setAndroidConfig(AndroidConfig androidConfig) {
        this.androidConfig = androidConfig;
    }

    public List<NUEvent> getDeliveredTrackActions() {
        return deliveredTrackActions;
    }

    public void setDeliveredTrackActions(List<NUEvent> deliveredTrackActions) {
        this.deliveredTrackActions = deliveredTrackActions;
    }

    public List<NUEvent> getDismissedTrackActions() {
        return dismissedTrackActions;
    }

    public void setDismissedTrackActions(List<NUEvent> dismissedTrackActions) {
        this.dismissedTrackActions = dismissedTrackActions;
    }

    public List<NUEvent> getClickedTrackActions() {
        return clickedTrackActions;
    }

    public void setClickedTrackActions(List<NUEvent> clickedTrackActions) {
        this.clickedTrackActions = clickedTrackActions;
    }
}
