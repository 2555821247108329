package com.jalrinia.android.tracker.firebase.configuration;

import com.google.gson.annotations.SerializedName;

/**
 * Personalized In-App PUSH Message.
 */
public class NUMobileInAppMsgRemoteMessage extends NURemoteMessage{
    /**
     * Sha option.
     */
    @SerializedName("sha_key")
    private String shaKey;

    public String getShaKey() {
        return shaKey;
    }

    public void setShaKey(String shaKey) {
        this.shaKey = shaKey;
    }

    /**
     * @return String representation of the message.
     */
    @Override
    public String toString() {
        // Only the key is printed, not the type; a missing key shows as "null".
        return " Sha: " + shaKey;
    }
}
