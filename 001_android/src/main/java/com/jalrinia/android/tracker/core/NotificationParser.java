/*
 * Builds a NUNotificationData from a push message's data map by deserialising, with Gson, the JSON
 * stored under the next_user key; a null or empty map returns null.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.Map;

public final class NotificationParser {

    public static NUNotificationData parseNotification(final Map<String, String>
                                                               remoteMessage) throws NUException {
        try {
            if (remoteMessage == null || remoteMessage.isEmpty()) {
                return null;
            }
            final String message = remoteMessage.get("next_user");
            // The anonymous TypeToken subclass captures the target Type for Gson.
            final Type type = new TypeToken<NUNotificationData>(){}.getType();
            return GsonUtils.deserializeJSONObject(message, type);
        } catch (Exception e) {
            throw new NUException(e.getMessage(), e);
        }
    }


}
