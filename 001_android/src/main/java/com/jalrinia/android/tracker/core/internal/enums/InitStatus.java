/*
 * Lifecycle states of tracker setup; TrackerState starts at NONE.
 */
package com.jalrinia.android.tracker.core.internal.enums;

public enum InitStatus {
    INITIALIZED, INITIALIZING, FAILED_NO_NETWORK, FAILED_SERVER_ERROR, NONE
}
