/*
 * Preparation stages of an InAppMsgWrapper, advanced by prepare and setWebView.
 */
package com.jalrinia.android.tracker.iam.view;

public enum InAppMsgWrapperState {
    PREPARED, PREPARING, UNPREPARED;
}
