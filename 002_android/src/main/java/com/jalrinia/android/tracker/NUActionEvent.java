package com.jalrinia.android.tracker;

/**
 * Actions reported to {@link NUActionObserver}s.
 */
public enum NUActionEvent {
    SESSION_INITIALIZATION,
    TRACK_USER,
    TRACK_USER_VARIABLES,
    TRACK_PURCHASE,
    TRACK_EVENT,
    TRACK_SCREEN,
    SOCIAL_SHARE
}
