/*
 * Holds fixed string names for the notification object and for the event names the tracker
 * reports.
 */
package com.jalrinia.android.tracker.core.internal.constants;

public class InternalTrackerConstants {

    public static final String NOTIFICATION_OBJECT = "_notification";

    /**
     * The notification lifecycle event names all start with an underscore, unlike the subscription
     * and purchase event names below.
     */
    public static final String EVENT_DELIVERED = "_delivered";
    public static final String EVENT_DISMISSED = "_dismissed";
    public static final String EVENT_CLICKED = "_clicked";
    public static final String EVENT_INTERACTED = "_interacted";
    public static final String EVENT_DISPLAYED = "_displayed";

    public static final String EVENT_ANDROID_SUBSCRIBED = "android_subscribed";
    public static final String EVENT_PURCHASE_COMPLETED = "purchase_completed";
}
