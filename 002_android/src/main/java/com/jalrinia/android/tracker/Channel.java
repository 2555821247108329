package com.jalrinia.android.tracker;

/**
 * Used for tracking the channel through which the tracking request was invoked.
 */
public enum Channel {
    PUSH, IN_APP_MESSAGE, UNKNOWN
}
