package com.jalrinia.android.tracker.iam.model;

/**
 * The native layout a message is shown in; HTML messages use it for their size and position.
 */
public enum InAppMsgLayoutType {
    SKINNY,
    MODAL,
    FULL
}
