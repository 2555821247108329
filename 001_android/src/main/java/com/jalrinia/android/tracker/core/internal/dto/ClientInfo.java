/*
 * Mutable holder of client identifiers that TrackerState fills and request tasks read.
 */
package com.jalrinia.android.tracker.core.internal.dto;

public final class ClientInfo {

    public String wid;
    public String apiKey;
    public String deviceCookie;
    public String userIdentifier;
    public String sdkVersion;
    public String name;
}
