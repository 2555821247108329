package com.jalrinia.android.tracker.core.internal.model;

public final class ServiceEndpoint {

    /**
     * Name and URL pair. Both fields start null.
     */
    public String name;
    public String url;
}
