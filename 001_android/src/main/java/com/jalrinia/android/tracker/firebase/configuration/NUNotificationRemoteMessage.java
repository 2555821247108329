/*
 * Holds a personalized push notification payload whose fields Gson fills from the JSON keys
 * "_notification", "_delivered", "_dismissed" and "_clicked", on top of the message type inherited
 * from NURemoteMessage. It pairs the Android display config with three lists of tracking events,
 * one each for delivery, dismissal and click, read and replaced through plain getters and setters.
 */
package com.jalrinia.android.tracker.firebase.configuration;

import com.google.gson.annotations.SerializedName;
import com.jalrinia.android.tracker.model.NUEvent;

import java.util.List;

/**
 * NUN Personalization PUSH Notifications message.
 */
public class NUNotificationRemoteMessage extends NURemoteMessage{


    /**
     * Android Config data object.
     */
    @SerializedName("_notification")
    AndroidConfig androidConfig;

    /**
     * List of delivered actions for PUSH Notifications personalization.
     */
    @SerializedName("_delivered")
    protected List<NUEvent> deliveredTrackActions;

    /**
     * List of dismissed actions for PUSH Notifications personalization.
     */
    @SerializedName("_dismissed")
    protected List<NUEvent> dismissedTrackActions;

    /**
     * List of clicked actions for PUSH Notifications personalization.
     */
    @SerializedName("_clicked")
    protected List<NUEvent> clickedTrackActions;

    /**
     * Default constructor.
     */
    public NUNotificationRemoteMessage() {
        // The parent constructor sets nothing, so type, config and all three lists stay null until
        // a setter or deserialization fills them.
        super();
    }

    public AndroidConfig getAndroidConfig() {
        return androidConfig;
    }

    public void setAndroidConfig(AndroidConfig androidConfig) {
        this.androidConfig = androidConfig;
    }

    public List<NUEvent> getDeliveredTrackActions() {
        // Returns the stored list itself, so caller edits change this message; null when
        // "_delivered" was absent.
        return deliveredTrackActions;
    }

    public void setDeliveredTrackActions(List<NUEvent> deliveredTrackActions) {
        // Keeps the given reference as is, null included, with no copy.
        this.deliveredTrackActions = deliveredTrackActions;
    }

    public List<NUEvent> getDismissedTrackActions() {
        return dismissedTrackActions;
    }

    public void setDismissedTrackActions(List<NUEvent> dismissedTrackActions) {
        this.dismissedTrackActions = dismissedTrackActions;
    }

    public List<NUEvent> getClickedTrackActions() {
        // Null when "_clicked" was absent, so check before iterating.
        return clickedTrackActions;
    }

    public void setClickedTrackActions(List<NUEvent> clickedTrackActions) {
        this.clickedTrackActions = clickedTrackActions;
    }
}
