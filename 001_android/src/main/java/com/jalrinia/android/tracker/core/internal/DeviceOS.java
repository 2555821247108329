/*
 * Enum of two device operating systems, each carrying a display string. getEnum looks a constant
 * up by that string, ignoring case, and it matches the string, not the constant's name. So "mac
 * os" returns IOS, while "IOS" matches nothing.
 */
package com.jalrinia.android.tracker.core.internal;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public enum DeviceOS implements Serializable {
    ANDROID("Android"),
    IOS("Mac OS");

    //----------------------------------------------------------------------------------------------
    // Members
    //----------------------------------------------------------------------------------------------

    private final String value;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    DeviceOS(String value) {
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

    public static DeviceOS getEnum(String value) {
        // Null input and any string that matches no constant's value both throw
        // IllegalArgumentException, with no message.
        if (value == null)
            throw new IllegalArgumentException();
        for (DeviceOS os : values())
            if (value.equalsIgnoreCase(os.getValue())) return os;
        throw new IllegalArgumentException();
    }

}
