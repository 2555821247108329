/*
 * Handles push-notification broadcasts: a dismissed notification, a tapped notification and a new
 * remote message. Each action is wrapped as a callable task and posted to the EventBus, so the
 * work runs inside those tasks rather than directly in onReceive. A new message either records an
 * in-app message sha key and requests that message, or builds and shows a notification. Both
 * notification paths then track events; when no tracker session exists, they queue the events on
 * TrackerManager and bootstrap a temporary TrackerState that is handed to the TrackerDispatcher.
 */
package com.jalrinia.android.tracker.core;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.infrastructure.CallableTask;
import com.jalrinia.android.infrastructure.EventBus;
import com.jalrinia.android.infrastructure.EventFactory;
import com.jalrinia.android.tracker.FileCache;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.core.internal.enums.InitStatus;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.tasks.AppInitTask;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.tracker.iam.exception.InAppMessageException;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NURemoteMessageBroadcastReceiver extends BroadcastReceiver {

    static Logger logger = LoggerFactory.getLogger(NURemoteMessageBroadcastReceiver.class);

    /**
     * Whichever task needs it first creates it, and later tasks of this receiver instance reuse
     * it.
     */
    NotificationBuilder notificationHelper;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored, and unknown actions fall through the switch
        // with no effect.
        if (StringUtil.isEmpty(action)) {
            return;
        }
        try {
            switch (action) {
                // Dismissal passes initIfNeeded true, so with no session the delivered events can
                // still start a temporary session.
                case "nu_pn_delete":
                    EventBus.getInstance().post(createDeleteNotificationTask(context, intent, true));
                    break;
                case "nu_pn_tap":
                    // Restarts the app's launcher activity as the root of a fresh task, then
                    // reports the tap through the same delete task without bootstrapping a
                    // session.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    ComponentName mainActivity = launchIntent.getComponent();
                    Intent mainIntent = Intent.makeRestartActivityTask(mainActivity);
                    context.startActivity(mainIntent);
                    EventBus.getInstance().post(createDeleteNotificationTask(context,intent,false));
                    break;
                case "action_new_rm_msg":
                    // The task returns a successful response in every case, including a missing
                    // payload or an exception during processing.
                    EventBus.getInstance().post(EventFactory.create(new Callable<Object>() {
                        @Override
                        public Object call() {
                            try {
                                NUNotificationData data = null;
                                // The payload is read only from the data_message_key extra as
                                // JSON; if the extras or that key are absent, data stays null.
                                if(intent.getExtras()!=null&&!intent.getExtras().isEmpty()&& intent.getExtras().containsKey("data_message_key")){
                                    data = GsonUtils.deserializeJSONObject(
                                            intent.getExtras().getString("data_message_key"),
                                            new TypeToken<NUNotificationData>() {}.getType()
                                    );
                                }
                                if (data == null) {
                                    logger.info("New remote Message is null.");
                                    return new NUCommunicationResponse(true);
                                }
                                logger.debug("New remote message:".concat(data.toString()));
                                // Message types other than these two are ignored.
                                switch (data.getType()) {
                                    case MOBILE_IN_APP_MSG_NOTIFICATION:
                                        // An empty sha key skips both the cache update and the
                                        // request.
                                        if (!StringUtil.isEmpty(data.getShaKey())) {
                                            String shaKey = data.getShaKey();
                                            InAppMessageCache cache;
                                            // Without a session, the module cache is not used; a
                                            // fresh cache over a new FileCache for this context is
                                            // built instead.
                                            if (TrackerManager.getInstance().hasSession()) {
                                                cache = TrackerManager.getInstance().getModule(InAppMessageCache.class);
                                            } else {
                                                FileCache fileCache = new FileCache(context);
                                                cache = new InAppMessageCache(fileCache);
                                            }
                                            try {
                                                // Read, append, write: a null list counts as empty,
                                                // and duplicates are not filtered, so receiving the
                                                // same sha twice stores it twice.
                                                List<String> shaKeys = cache.getShaList();
                                                if (shaKeys == null) {
                                                    shaKeys = new ArrayList<>();
                                                }
                                                shaKeys.add(shaKey);
                                                cache.saveShaList(shaKeys);
                                            } catch (InAppMessageException e) {
                                                InAppMessageCache.LOG.warn("Could not add new sha to app cache:", e);
                                            }
                                            // Sent even when the cache update above failed, since
                                            // that failure is only logged.
                                            RequestSender.sendRequest(TaskType.NEW_INSTANT_IAM, data.getShaKey());
                                        }
                                        break;
                                    case REMOTE_NOTIFICATION:
                                        if (notificationHelper == null) {
                                            notificationHelper = new NotificationBuilder();
                                        }
                                        try {
                                            Notification notification = notificationHelper.buildNotification(context, data,
                                                    notificationHelper.getNotificationConfig(context));
                                            if (notification != null) {
                                                // The tag string becomes the notification id, so tag
                                                // "42" gives id 42; a non-numeric tag throws
                                                // NumberFormatException, which only the outer catch
                                                // handles, so the events below are then not tracked.
                                                int notificationId = Integer.valueOf(data.getAndroidConfig().getNotification().getTag());
                                                // Older platforms cannot list active notifications, so their ids are kept in preferences
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                    // For example, stored ids 7 and 12 plus id 42 are
                                                    // saved as those three ids joined by commas, in the
                                                    // set's iteration order.
                                                    Set<String> ids = NotificationBuilder.getActiveNotificationIds(context);
                                                    ids.add(String.valueOf(notificationId));
                                                    PreferenceStore.putString(context, "active_notifications_ids_key",
                                                            StringUtil.join(ids, ","));
                                                }
                                                // Reuses the tag-derived id, so a later message with
                                                // the same tag replaces this notification; the
                                                // summary is refreshed afterwards.
                                                NotificationManagerCompat.from(context).notify(notificationId, notification);
                                                notificationHelper.updateSummaryNotification(context,
                                                        notificationHelper.getNotificationConfig(context),
                                                        data.getAndroidConfig().getNotification());
                                            }
                                        } catch (NUException e) {
                                            NotificationBuilder.logger.error(e.getMessage(), e);
                                        }
                                        // Delivered events are tracked even when buildNotification
                                        // returned null.
                                        if (NextUser.getTracker().hasSession()) {
                                            NextUser.getTracker().trackEvents(data.getDeliveredTrackActions());
                                        } else {
                                            List<NUEvent> evts = data.getDeliveredTrackActions();
                                            TrackerManager.getInstance().trackEvents(evts);
                                            // A temporary session starts only if the manager's
                                            // session is neither initialized nor already
                                            // initializing, so messages that arrive during
                                            // initialization just queue their events.
                                            if(!TrackerManager.getInstance().session.isInitialized()&&!TrackerManager.getInstance().session.status.equals(InitStatus.INITIALIZING)){
                                                // Config is loaded and applied to the new state
                                                // before the state is given to the dispatcher and
                                                // initialized.
                                                TrackerState tmpSession = new TrackerState();
                                                tmpSession.config.load(context);
                                                tmpSession.initialize(context);
                                                AppInitTask.applyConfig(tmpSession);
                                                TrackerDispatcher dispatcher = TrackerManager.getInstance().getModule(TrackerDispatcher.class);
                                                // Later reconnect broadcasts use this session to
                                                // initialize or drain the dispatcher.
                                                dispatcher.session = tmpSession;
                                                TrackerDispatcher.ensureInitialized(tmpSession);
                                            }
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                logger.error(e.getMessage(), e);
                            }
                            return new NUCommunicationResponse(true);
                        }
                    }, "send_notification"));
                    break;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Builds the task for the dismiss and tap actions. It drops the notification id from the
     * stored list on older platforms, refreshes the summary, and then tracks the events carried in
     * the intent; initIfNeeded decides whether a missing session leads to queued events and a
     * temporary session.
     */
    private CallableTask createDeleteNotificationTask(final Context context, final Intent intent, final boolean initIfNeeded) {
        return EventFactory.create(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (notificationHelper == null) {
                    notificationHelper = new NotificationBuilder();
                }
                try {
                    // Runs below M only: for example, stored ids 7 and 42 with deleted id 42 leave
                    // "7".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && intent != null && intent.getExtras() != null
                            && intent.getExtras().containsKey("deleted_notification_ids_key")) {
                        int notificationId = intent.getExtras().getInt("deleted_notification_ids_key");
                        Set<String> ids = NotificationBuilder.getActiveNotificationIds(context);
                        ids.remove(String.valueOf(notificationId));
                        PreferenceStore.putString(context, "active_notifications_ids_key", StringUtil.join(ids, ","));
                    }
                    // The summary is refreshed with no notification details on every dismiss or
                    // tap.
                    notificationHelper.updateSummaryNotification(context, notificationHelper.getNotificationConfig(context), null);
                } catch (NUException e) {
                    NotificationBuilder.logger.error(e.getMessage(), e);
                }
                // Unlike in send_notification, exceptions from here on are not caught inside
                // call() and propagate to its caller.
                List<NUEvent> evts = GsonUtils.deserializeJSONObject((String) intent.getExtras().get("notification_track_event_key"), new TypeToken<List<NUEvent>>() {
                }.getType());

                // When initIfNeeded is false, the else branch runs even without a session and
                // hands the events straight to the NextUser tracker.
                if (initIfNeeded && !NextUser.getTracker().hasSession()) {
                    TrackerManager.getInstance().trackEvents(evts);
                    if(!TrackerManager.getInstance().session.isInitialized()&&!TrackerManager.getInstance().session.status.equals(InitStatus.INITIALIZING)){
                        TrackerState tmpSession = new TrackerState();
                        tmpSession.config.load(context);
                        tmpSession.initialize(context);
                        AppInitTask.applyConfig(tmpSession);
                        TrackerDispatcher dispatcher = TrackerManager.getInstance().getModule(TrackerDispatcher.class);
                        dispatcher.session = tmpSession;
                        TrackerDispatcher.ensureInitialized(tmpSession);
                    }
                } else {
                    NextUser.getTracker().trackEvents(evts);
                }
                return new NUCommunicationResponse(true);
            }
        }, "delete_notification");
    }
}
