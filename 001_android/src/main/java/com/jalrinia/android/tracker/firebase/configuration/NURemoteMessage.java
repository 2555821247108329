package com.jalrinia.android.tracker.firebase.configuration;

import java.io.Serializable;

/**
 * Remote Message with custom data received by Firebase PUSH Configuration.
 */
public class NURemoteMessage implements Serializable {
    /**
     * Personalization type for this remote configuration.
     */
    protected NURemoteMessageType type;

    /**
     * Null when the payload carries no "type" value; with no annotation, the JSON name is the
     * field name.
     */
    public NURemoteMessageType getType() {
        return type;
    }

    public void setType(NURemoteMessageType type) {
        this.type = type;
    }
}
