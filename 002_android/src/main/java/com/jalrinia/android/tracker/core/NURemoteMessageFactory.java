/*
 * Converts a push-message data map into notification data by deserializing the JSON string stored
 * under NU_FCM_KEY. A null or empty map yields null, and any failure during lookup or parsing is
 * rethrown as an NUException wrapping the cause.
 */
package com.jalrinia.android.tracker.core;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.util.GsonUtils;

import java.util.Map;

public class NURemoteMessageFactory {

    public static NUNotificationData extractMessage(Map<String, String> data) throws NUException {
        try {
            if (data == null || data.isEmpty()) {
                return null;
            }

            String remoteMsgJson = data.get(NUConstants.NU_FCM_KEY);
            return GsonUtils.deserializeJSONObject(remoteMsgJson,
                    new TypeToken<NUNotificationData>() {
                    }.getType());
        } catch (Exception ex) {
            throw new NUException(ex.getMessage(), ex);
        }
    }
}
