/*
 * Call-to-action kinds for in-app message entities, each paired with a string value. getEnum
 * matches that value ignoring case, so "URL" and "Deep_Link" both resolve, and it throws
 * IllegalArgumentException for null or any unknown string.
 */
package com.jalrinia.android.tracker.iam.model;

import com.jalrinia.android.tracker.IEnum;

/**
 * In-App msg action types for the entities that display as call to action
 *
 */
public enum InAppMsgAction implements IEnum<String> {
    DISMISS("dismiss"), URL("url"), DEEP_LINK("deep_link");

    private final String value;

    InAppMsgAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static InAppMsgAction getEnum(String value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        for (InAppMsgAction v : values()) {
            if (value.equalsIgnoreCase(v.getValue())) {
                return v;
            }
        }
        throw new IllegalArgumentException();
    }
}
