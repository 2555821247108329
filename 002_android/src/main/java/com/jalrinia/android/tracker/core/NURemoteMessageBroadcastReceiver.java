/*
 * Receives this library's own push-notification broadcasts and turns each of three actions into a
 * task submitted to the shared TaskManager. A new remote message is read from the intent's JSON
 * extra. It either shows a tray notification and tracks its delivered events, or hands an in-app
 * message hash to a cache manager and dispatches a fetch for it. A tap or swipe-away notifies the
 * notifications processor and tracks the events stored in the intent. When no tracker session
 * exists, events go through trackFromBackground, which tracks on the engine and may start a new
 * session.
 */
package com.jalrinia.android.tracker.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.infrastructure.CallableTask;
import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUFileCache;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.task.NUInitializationTask;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NURemoteMessageBroadcastReceiver extends BroadcastReceiver {

    private static Logger LOGGER = LoggerFactory.getLogger(NURemoteMessageBroadcastReceiver.class);

    /**
     * Created on first use by getNotificationsProcessor and then shared by every task this
     * receiver instance builds.
     */
    private NUNotificationsProcessor notificationsProcessor;


    @Override
    public void onReceive(final Context context, final  Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored before any task is built.
        if (StringUtil.isEmpty(action)) {
            return;
        }
        // Any exception from building or submitting a task, or from starting the launcher, is
        // logged by message only and the broadcast is dropped.
        try {
        switch (action) {
            case NUConstants.ACTION_NEW_REMOTE_MESSAGE:
                TaskManager.getInstance().submit(createNewRemoteMessageTask(context, intent));
                break;
            case NUConstants.ACTION_NOTIFICATION_TAP:
                // A tap first brings the app to the front, then runs the deletion task with
                // checkBackground false, so its events always go through the public tracker.
                startLauncherActivity(context);
                TaskManager.getInstance().submit(createDeleteNotificationTask(context, intent, false));
                break;
            case NUConstants.ACTION_NOTIFICATION_DELETE:
                // A swipe-away uses checkBackground true, so with no tracker session its events
                // take the background path.
                TaskManager.getInstance().submit(createDeleteNotificationTask(context, intent, true));
                break;
            default:
                break;
        }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
        }
    }

    /**
     * Looks up the package's launch component and starts it through a restart-task intent, so the
     * launch activity becomes the root of a new, cleared task.
     */
    private void startLauncherActivity(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = launchIntent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
    }

    /**
     * Events are tracked on the engine first; a new session is requested only when the engine's
     * session is neither valid nor already initializing, so no second request starts while one is
     * in flight.
     */
    private void trackFromBackground(Context ctx, List<NUEvent> events) throws NUException {
        NUEngine.getInstance().trackEvents(events);
        if (!NUEngine.getInstance().getSession().isValid() && !NUEngine.getInstance().getSession().isInitializing()) {
            requestNewSession(ctx);
        }
    }

    /**
     * Reads tracker properties into a fresh session, initializes it and sets up its REST
     * configuration before the prefetch manager stores it and sends the session request, so the
     * request goes out with a configured session.
     */
    private NUSession requestNewSession(Context ctx) throws NUException {
        NUSession session = new NUSession();
        session.getTrackerProperties().read(ctx);
        session.initialize(ctx);
        NUInitializationTask.setupRestConfiguration(session);
        NUPrefetchManager mgr = NUEngine.getInstance().getManager(NUPrefetchManager.class);
        mgr.setSession(session);
        mgr.requestSession(session);
        return session;
    }

    private NUNotificationsProcessor getNotificationsProcessor() {
        if (notificationsProcessor == null) {
            notificationsProcessor = new NUNotificationsProcessor();
        }
        return notificationsProcessor;
    }

    /**
     * Returns null when the intent has no extras or no DATA_MESSAGE_KEY entry; otherwise the
     * string under that key is deserialized from JSON into notification data.
     */
    static NUNotificationData extractData(Intent intent) throws JSONException {
        if (intent.getExtras() != null && !intent.getExtras().isEmpty() &&
                intent.getExtras().containsKey(NUConstants.DATA_MESSAGE_KEY)) {
            String dataJSON = intent.getExtras().getString(NUConstants.DATA_MESSAGE_KEY);
            return GsonUtils.deserializeJSONObject(dataJSON,
                    new TypeToken<NUNotificationData>() {
                    }.getType());
        }
        return null;
    }


    private CallableTask createNewRemoteMessageTask(final Context context, final Intent intent) {
        return TaskFactory.buildCustomTask(new Callable() {
            @Override
            public Object call() {
                try {
                    NUNotificationData remoteMessage = extractData(intent);
                    // A missing payload still ends the task with a successful response.
                    if (remoteMessage == null) {
                        LOGGER.info("New remote Message is null.");
                        return new NUCommunicationResponse(true);
                    }
                    LOGGER.debug("New remote message:" + remoteMessage.toString());
                    // REMOTE_NOTIFICATION shows and tracks the notification,
                    // MOBILE_IN_APP_MSG_NOTIFICATION handles an in-app message hash, and any other
                    // type does nothing.
                    switch (remoteMessage.getType()) {
                        case REMOTE_NOTIFICATION: {
                            getNotificationsProcessor().addNotificationToTray(context, remoteMessage);
                            // With a tracker session, delivered events go through the public
                            // tracker; otherwise they are tracked on the engine and a session may
                            // be requested.
                            if (NextUser.getTracker().hasSession()) {
                                NextUser.getTracker().trackEvents(remoteMessage.getDeliveredTrackActions());
                            } else {
                                trackFromBackground(context, remoteMessage.getDeliveredTrackActions());
                            }
                            break;
                        }
                        case MOBILE_IN_APP_MSG_NOTIFICATION: {
                            if (!StringUtil.isEmpty(remoteMessage.getShaKey())) {
                                // Uses the engine's cache manager when a session exists, otherwise
                                // a new manager over a file cache for this context, so the key is
                                // still recorded without a session.
                                NUIAMCacheManager nuiamCacheManager = NUEngine.getInstance().hasSession() ?
                                        NUEngine.getInstance().getManager(NUIAMCacheManager.class)
                                        : new NUIAMCacheManager(new NUFileCache(context));
                                nuiamCacheManager.addNewSha(remoteMessage.getShaKey());
                                // The hash key is the track object; for NEW_INSTANT_IAM,
                                // buildMobileTask casts it to String.
                                NUTaskDispatcher.dispatchTask(TaskType.NEW_INSTANT_IAM, remoteMessage.getShaKey());
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    LOGGER.error(ex.getMessage(), ex);
                }
                return new NUCommunicationResponse(true);
            }

        }, NUConstants.TASK_SEND_NOTIFICATION);
    }

    private CallableTask createDeleteNotificationTask(final Context context, final Intent intent, final boolean checkBackground) {
        return TaskFactory.buildCustomTask(new Callable() {
            @Override
            public Object call() throws Exception {
                // The processor is told of the removal before the events are read from the same
                // intent's extras under NOTIFICATION_TRACK_EVENT_KEY and deserialized from JSON
                // into a list.
                getNotificationsProcessor().onNotificationDeletedFromTray(context, intent);
                List<NUEvent> trackEvents = GsonUtils.deserializeJSONObject(
                        (String) intent.getExtras().get(NUNotificationsProcessor.NOTIFICATION_TRACK_EVENT_KEY),
                        new TypeToken<List<NUEvent>>() {
                        }.getType());
                // Example: with checkBackground true and no tracker session, the events go to
                // trackFromBackground; in every other case they go to the tracker.
                if (checkBackground && !(NextUser.getTracker().hasSession())) {
                    trackFromBackground(context, trackEvents);
                } else {
                    NextUser.getTracker().trackEvents(trackEvents);
                }
                return new NUCommunicationResponse(true);
            }
        }, NUConstants.TASK_DELETE_NOTIFICATION);
    }

}
