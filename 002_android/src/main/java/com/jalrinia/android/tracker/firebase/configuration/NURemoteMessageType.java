package com.jalrinia.android.tracker.firebase.configuration;

/**
 * Kind of a NextUser push: a notification for the tray, or the signal to fetch an in-app
 * message.
 */
public enum NURemoteMessageType {
    REMOTE_NOTIFICATION,
    MOBILE_IN_APP_MSG_NOTIFICATION
}
