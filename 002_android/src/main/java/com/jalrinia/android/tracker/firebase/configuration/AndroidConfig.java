package com.jalrinia.android.tracker.firebase.configuration;

import java.io.Serializable;
import java.util.Map;

/**
 * Android part of a push: the notification to show and extra data, such as the large icon's
 * "big_icon_url".
 */
public class AndroidConfig implements Serializable {

    private AndroidNotification notification;
    private Map<String, String> data;

    public AndroidNotification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }
}
