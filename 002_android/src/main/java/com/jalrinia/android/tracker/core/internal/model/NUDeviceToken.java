/*
 * Pairs a token string with its Provider. Both fields start null and are set by separate setters,
 * so a reader may see one set without the other.
 */
package com.jalrinia.android.tracker.core.internal.model;

import com.jalrinia.android.tracker.core.internal.constants.Provider;

/**
 * A push registration token and the provider that issued it.
 */
public class NUDeviceToken {

    private String token;
    private Provider provider;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }
}
