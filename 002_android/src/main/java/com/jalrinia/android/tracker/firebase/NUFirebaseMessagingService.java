/*
 * Handles Firebase Cloud Messaging callbacks for the tracker. Each incoming data message is turned
 * into notification data, serialized to JSON and broadcast to the tracker's remote message
 * receiver. New registration tokens go to the notifications manager once it is initialized.
 */
package com.jalrinia.android.tracker.firebase;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrinia.android.tracker.core.NURemoteMessageBroadcastReceiver;
import com.jalrinia.android.tracker.core.NURemoteMessageFactory;
import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.util.GsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUFirebaseMessagingService extends FirebaseMessagingService {


    private static Logger LOGGER = LoggerFactory.getLogger(NUFirebaseMessagingService.class);

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A failure while extracting, serializing or broadcasting is logged and dropped, so a
        // malformed message is never delivered and does not stop the service.
        try {
            LOGGER.debug("Received Firebase Message: " + remoteMessage.getData());
            NUNotificationData notificationData = NURemoteMessageFactory.extractMessage(remoteMessage.getData());

            // The intent is explicit because it names the receiver class, and it carries the
            // notification data as a JSON string under the extra key.
            Intent intent = new Intent(this, NURemoteMessageBroadcastReceiver.class);
            intent.setAction("action_new_rm_msg");
            intent.putExtra("data_message_key", GsonUtils.serializeJSONObject(notificationData));
            sendBroadcast(intent);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Before initialization the token is not submitted here; the session submits the current
        // token once it opens.
        if (!NextUser.getNotificationsManager().initialized()) return;
        NextUser.getNotificationsManager().submitRegistrationToken(token);
    }
}
