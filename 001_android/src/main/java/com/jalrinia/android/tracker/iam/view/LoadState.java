/*
 * Stages of preparing a message's content; InAppMsgState starts at UNPREPARED.
 */
package com.jalrinia.android.tracker.iam.view;

public enum LoadState {
    PREPARED,
    PREPARING,
    UNPREPARED
}
