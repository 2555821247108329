/*
 * Handles the broadcasts for a push notification being shown, tapped or deleted, each
 * distinguished by its intent action string. Show and delete work runs off the broadcast thread as
 * tasks submitted to TaskManager, while the tap path first relaunches the app's main activity and
 * then reuses the delete logic. Both task bodies share one lazily created
 * NUNotificationsProcessor. On devices below API 23 they also keep a comma-joined list of active
 * notification ids in NUSharedPreferences. Each path ends by sending the notification's tracking
 * events, starting a tracker session first when one is needed.
 */
package com.jalrinia.android.tracker.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.app.Notification;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.tracker.core.internal.NUSharedPreferences;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.task.NUInitializationTask;
import com.jalrinia.android.tracker.firebase.configuration.AndroidConfig;
import com.jalrinia.android.tracker.firebase.configuration.AndroidNotification;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BroadcastReceiver that receives broadcasts when a nextuser push notification is shown, cancelled or clicked
 */
public class NUNotificationsBroadcastReceiver extends BroadcastReceiver {
    static Logger logger = LoggerFactory.getLogger(NUNotificationsBroadcastReceiver.class);

    /**
     * Created on first use inside a task rather than in onReceive, and then reused by later tasks
     * run on this receiver instance.
     */
    NUNotificationsProcessor notificationHelper;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // A null or empty action matches no case, so it returns before the switch.
        if (StringUtil.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "nu_pn_show":
                try {
                    // onReceive returns as soon as the task is queued; the only exceptions caught
                    // here are those thrown while building or submitting the task.
                    TaskManager.getInstance().submit(TaskFactory.buildCustomTask(new Callable<NUCommunicationResponse>() {
                        @Override
                        public NUCommunicationResponse call() throws Exception {
                            try {
                                if(notificationHelper == null) notificationHelper = new NUNotificationsProcessor();
                                final NUNotificationsProcessor helper = notificationHelper;
                                try {
                                    NUNotificationData config;
                                    AndroidConfig androidConfig;
                                    AndroidNotification notification;
                                    // Each assignment in the chain runs only if the one before it
                                    // gave a non-null value, so a missing data, config or
                                    // notification object skips display but not the event tracking
                                    // below.
                                    if ((config = NURemoteMessageBroadcastReceiver.extractData(intent)) != null && (androidConfig = config.getAndroidConfig()) != null
                                            && (notification = androidConfig.getNotification()) != null) {
                                        // The tag doubles as the notification id: a tag of "42"
                                        // posts, and later replaces, notification 42. A
                                        // non-numeric tag throws NumberFormatException, which is
                                        // not an NUException, so it reaches the outer catch and
                                        // skips delivery tracking.
                                        int notificationId = Integer.valueOf(notification.getTag());
                                        // Below API 23 the ids of active notifications are stored manually
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            // Adds the new id to the stored set and rewrites the
                                            // key as the set joined with commas, for example
                                            // "3,42" when "3" was already stored (element order
                                            // follows the set).
                                            Set<String> set = helper.getActiveNotificationsSet(context);
                                            set.add(String.valueOf(notificationId));
                                            NUSharedPreferences.writeString(context, "active_notifications_ids_key",
                                                    StringUtil.join(set, ","));
                                        }
                                        Notification builtNotification = helper.buildNUNotification(context, config, helper.getNUPNConfiguration(context));
                                        NotificationManagerCompat.from(context).notify(notificationId, builtNotification);
                                        // Runs after notify so that the summary is computed with
                                        // the new notification already posted.
                                        helper.updateNotificationSummary(context, helper.getNUPNConfiguration(context), notification);
                                    }
                                } catch (NUException ex) {
                                    // Only the display step is abandoned here; execution goes on
                                    // to track delivery.
                                    NUNotificationsProcessor.LOGGER.error(ex.getMessage(), ex);
                                }
                                // The data is extracted a second time, outside the display try
                                // block, so delivered events are tracked even when the
                                // notification could not be built.
                                NUNotificationData pushConfig = NURemoteMessageBroadcastReceiver.extractData(intent);
                                if (pushConfig != null) {
                                    if (NextUser.getTracker().hasSession()) {
                                        NextUser.getTracker().trackEvents(pushConfig.getDeliveredTrackActions());
                                    } else {
                                        trackEventsStartingSession(context, pushConfig.getDeliveredTrackActions());
                                    }
                                }
                            } catch (Exception ex) {
                                logger.error(ex.getMessage(), ex);
                            }
                            // Returns a success response whatever happened above, because every
                            // failure is logged instead of rethrown.
                            return new NUCommunicationResponse(true);
                        }
                    }, "send_notification"));
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
                break;
            case "nu_pn_tap":
                {
                    final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    final ComponentName componentName = launchIntent.getComponent();
                    // Restarts the app's launcher activity as the root of a fresh task, rather
                    // than adding it on top of an existing one.
                    final Intent mainIntent = Intent.makeRestartActivityTask(componentName);
                    context.startActivity(mainIntent);
                    // Passing false means the tap path never starts a session; its events always
                    // go directly to the tracker.
                    handleDelete(context, intent, false);
                }
                break;
            case "nu_pn_delete":
                handleDelete(context, intent, true);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the tap and delete actions. It prunes the stored active ids, refreshes the group
     * summary, then tracks the events carried in the intent. The start flag allows a session to be
     * created when none exists.
     */
    private void handleDelete(final Context context, final Intent intent, final boolean start) {
        try {
            TaskManager.getInstance().submit(TaskFactory.buildCustomTask(new Callable<NUCommunicationResponse>() {
                @Override
                public NUCommunicationResponse call() throws Exception {
                    if(notificationHelper == null) notificationHelper = new NUNotificationsProcessor();
                    final NUNotificationsProcessor helper = notificationHelper;
                    try {
                        // Below API 23 the ids of active notifications are stored manually
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && intent != null && intent.getExtras() != null
                                && intent.getExtras().containsKey("deleted_notification_ids_key")) {
                            // The stored set holds ids as strings, so the int extra is converted
                            // before removal; an id that is not in the set leaves it unchanged.
                            int deletedId = intent.getExtras().getInt("deleted_notification_ids_key");
                            Set<String> set = helper.getActiveNotificationsSet(context);
                            set.remove(String.valueOf(deletedId));
                            NUSharedPreferences.writeString(context, "active_notifications_ids_key",
                                    StringUtil.join(set, ","));
                        }
                        // A null notification is passed because the removed notification has no
                        // replacement.
                        helper.updateNotificationSummary(context, helper.getNUPNConfiguration(context), null);
                    } catch (NUException ex) {
                        NUNotificationsProcessor.LOGGER.error(ex.getMessage(), ex);
                    }

                    // The events travel in the intent as a JSON array string under this extra and
                    // are rebuilt into a list of NUEvent.
                    List<NUEvent> events = GsonUtils.deserializeJSONObject((String) intent.getExtras().get("notification_track_event_key"), new TypeToken<List<NUEvent>>() {
                    }.getType());
                    if(start && !NextUser.getTracker().hasSession()) {
                        trackEventsStartingSession(context, events);
                    }else {
                        NextUser.getTracker().trackEvents(events);
                    }

                    return new NUCommunicationResponse(true);
                }
            }, "delete_notification"));
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Tracks the events and starts a new session if the tracker has none.
     */
    static void trackEventsStartingSession(Context context, List events) throws NUException {
        // Events go to the engine before the session check, so they are handed over even when no
        // session exists yet.
        NUEngine.getInstance().trackEvents(events);
        if (!NUEngine.getInstance().hasSession()) {
            NUSession session = new NUSession();
            session.getTrackerProperties().read(context);
            session.initialize(context);
            // The REST configuration is set up on the session before the prefetch manager receives
            // it and requests the session.
            NUInitializationTask.setupRestConfiguration(session);
            NUEngine.getInstance().getManager(NUPrefetchManager.class).setSession(session);
            NUEngine.getInstance().getManager(NUPrefetchManager.class).requestSession(session);
        }
    }
}
