/*
 * Single-constant enum that pairs GOOGLE with the lowercase string "google". getEnum maps a string
 * back to the constant, ignoring case, so "Google" returns GOOGLE.
 */
package com.jalrinia.android.tracker.core.internal;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public enum Provider implements Serializable {
    GOOGLE("google");

    //----------------------------------------------------------------------------------------------
    // Members
    //----------------------------------------------------------------------------------------------

    private final String value;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    Provider(String value) {
        this.value = value;
    }

    //----------------------------------------------------------------------------------------------
    // Getters & Setters
    //----------------------------------------------------------------------------------------------

    public final String getValue() {
        return this.value;
    }

    //----------------------------------------------------------------------------------------------
    // Helpers
    //----------------------------------------------------------------------------------------------

    public static Provider getEnum(String value) {
        // Null input, and any value other than a case-insensitive "google", throws
        // IllegalArgumentException with no message.
        if (value == null)
            throw new IllegalArgumentException();
        for (Provider v : values())
            if (value.equalsIgnoreCase(v.getValue())) return v;
        throw new IllegalArgumentException();
    }

}
