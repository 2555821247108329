/*
 * Serializable Record enum of push providers; GOOGLE carries the lowercase value "google".
 */
package com.jalrinia.android.tracker.core.internal.enums;

import com.jalrinia.android.tracker.Record;

import java.io.Serializable;

public enum PushProvider implements Record, Serializable {

    GOOGLE("google");

    public final String value;

    PushProvider(String value) {
        this.value = value;
    }
}
