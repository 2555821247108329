/*
 * Pairs a push token string with its PushProvider.
 */
package com.jalrinia.android.tracker.core.internal.model;

import com.jalrinia.android.tracker.core.internal.enums.PushProvider;

public final class PushRegistration {

    public String token;
    public PushProvider provider;
}
