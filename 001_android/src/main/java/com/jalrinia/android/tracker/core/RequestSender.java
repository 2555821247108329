/*
 * Static helpers that turn a TaskType into a task and post it on the shared EventBus. sendRequest
 * reads the current client info and task factory from TrackerManager, and createRequest routes
 * each type to one factory method. Token requests are first checked against the token persisted in
 * preferences, and a redundant register or unregister call is never posted.
 */
package com.jalrinia.android.tracker.core;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.BaseTask;
import com.jalrinia.android.infrastructure.EventBus;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.internal.model.PushRegistration;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.core.tasks.AppInitTask;
import com.jalrinia.android.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds tasks through the manager's TrackerTaskFactory and posts them to the EventBus.
 */
public class RequestSender {

    private static Logger logger = LoggerFactory.getLogger(RequestSender.class);

    public static void postConfig(final TrackerState trackerConfig) {
        final AppInitTask appInitTask = new AppInitTask(trackerConfig);
        EventBus.getInstance().post(appInitTask);

    }

    public static void postRequest(final BaseTask request) {
        // Posts an already built task unchanged; TrackerDispatcher uses this to resend queued
        // tasks.
        EventBus.getInstance().post(request);
    }

    public static void sendType(final TaskType eventType) {
        // Shortcut for types that need no payload, such as SESSION_INITIALIZATION.
        RequestSender.sendRequest(eventType, null);
    }

    public static void sendRequest(final TaskType eventType, final Object payload) {

        // Requires TrackerManager's session to be set, since its clientInfo is read before any
        // routing.
        final BaseTask request = createRequest(eventType, payload,
                TrackerManager.getInstance().session.clientInfo,
                TrackerManager.getInstance().taskFactory);
        // A null request means a token call was judged redundant, so nothing is posted.
        if (request != null) {
            EventBus.getInstance().post(request);
        }
    }

    /**
     * Construct an instance of Tracking Request based on supplied request type
     */
    private static BaseTask createRequest(final TaskType eventType, final Object payload,
                                          final ClientInfo clientInfo, final TrackerTaskFactory factory) {
        // Types not listed here throw NUUncheckedException rather than being ignored.
        switch (eventType) {

            case TRACK_EVENT:
            case TRACK_SCREEN:
            case TRACK_USER:
            case TRACK_USER_VARIABLES:
            case TRACK_PURCHASE:
            case TRACK_USER_DEVICE:

                return factory.createTask(eventType, payload, clientInfo);
            case REGISTER_DEVICE_TOKEN:
            case UNREGISTER_DEVICE_TOKENS:
                return createTokenRequest(eventType, payload, clientInfo, factory);

            case NEW_INSTANT_IAM:
            case IAM_CHECK_EVENT:

                return factory.createBackgroundTask(eventType, payload, clientInfo);
            case SESSION_INITIALIZATION:
                return factory.createRetryTask(eventType, payload, clientInfo);

            default:
                throw new NUUncheckedException("Unsupported Tracker Request Type:" + eventType +
                        "!");
        }

    }

    private static BaseTask createTokenRequest(final TaskType eventType, final Object payload,
                                               final ClientInfo clientInfo,
                                               final TrackerTaskFactory factory) {
        // The payload must be a PushRegistration; its token is only read in the register case.
        final PushRegistration pushRegistration = (PushRegistration) payload;

        // user_token_key holds the last token that TrackerDispatcher saved after a successful
        // registration.
        final String persistedToken = PreferenceStore.getString(TrackerManager.getInstance
                                ().application,
                        "user_token_key");
        // Example: with abc persisted, a register for abc returns null, while a register for xyz
        // goes ahead. An unregister is dropped when no token is persisted.
        if (eventType.equals(TaskType.REGISTER_DEVICE_TOKEN)) {
            if (!StringUtil.isEmpty(persistedToken) && persistedToken.equals(pushRegistration
                    .token)) {
                logger.debug("Token:" + pushRegistration.token + " already persisted.");
                return null;
            }
        } else {

            if (StringUtil.isEmpty(persistedToken)) {
                return null;
            }
        }
        return factory.createScheduledTask(eventType, payload, clientInfo);
    }


}
