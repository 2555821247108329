/*
 * Turns a task type and an optional track object into a REST task and submits it to the shared
 * TaskManager. dispatchTask builds with the engine's current session config and communication
 * manager, routing each type to the collect, device-token, mobile or prefetch builder. A null task
 * means nothing needs sending and is skipped. Device-token requests are first checked against the
 * user token persisted in shared preferences, so registering an already stored token, or
 * unregistering when none is stored, sends nothing.
 */
package com.jalrinia.android.tracker.core;

import android.content.Context;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.NUSharedPreferences;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.internal.model.NUDeviceToken;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.task.NUInitializationTask;
import com.jalrinia.android.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUTaskDispatcher {

    private static Logger LOGGER = LoggerFactory.getLogger(NUTaskDispatcher.class);

    public static void sendInitializationTask(NUSession trackerSession) {
        // Initialization tasks are built directly from the session rather than through the
        // communication manager.
        NUInitializationTask initializationTask = new NUInitializationTask(trackerSession);
        submitTask(initializationTask);
    }

    public static void submitTask(AbstractTask task) {
        TaskManager.getInstance().submit(task);
    }

    public static void dispatchTask(TaskType taskType) {
        dispatchTask(taskType, null);
    }

    public static void dispatchTask(TaskType taskType, Object trackObject) {
        // The engine's session and manager are read at dispatch time, so the task carries the
        // config that is current at that moment.
        AbstractTask task = buildTask(taskType, trackObject, NUEngine.getInstance().getSession().asConfig(), NUEngine.getInstance().getCommunicationManager());
        if (task != null)
            NUTaskDispatcher.submitTask(task);
    }

    /**
     * Builds without submitting; any type not listed throws NUUncheckedException.
     */
    public static AbstractTask buildTask(TaskType taskType, Object trackObject, NUSessionConfig config, NUCommunicationManager requestFactory) {
        switch (taskType) {
            case TRACK_EVENT:
            case TRACK_SCREEN:
            case TRACK_USER:
            case TRACK_USER_VARIABLES:
            case TRACK_PURCHASE:
            case TRACK_USER_DEVICE:
                return requestFactory.buildCollectTask(taskType, trackObject, config);
            case REGISTER_DEVICE_TOKEN:
            case UNREGISTER_DEVICE_TOKENS:
                return onDeviceTokenRequest(taskType, trackObject, config, requestFactory);
            case NEW_INSTANT_IAM:
            case IAM_CHECK_EVENT:
                return requestFactory.buildMobileTask(taskType, trackObject, config);
            case SESSION_INITIALIZATION:
                return requestFactory.buildPrefetchGet(taskType, trackObject, config);
            default:
                throw new NUUncheckedException("Unsupported Tracker Request Type:" + taskType + "!");
        }
    }

    private static AbstractTask onDeviceTokenRequest(TaskType taskType, Object trackObject, NUSessionConfig config, NUCommunicationManager factory) {
        // For REGISTER_DEVICE_TOKEN the track object must be a non-null NUDeviceToken, since its
        // token is read below; for unregistering it may be null.
        NUDeviceToken deviceToken = (NUDeviceToken) trackObject;
        Context ctx = NUEngine.getInstance().getApplication();
        String persistedUserToken = NUSharedPreferences.readString(ctx, NUConstants.USER_TOKEN_KEY, null);

        // Example: with a persisted token "abc", registering "abc" returns null while registering
        // "xyz" builds a task; unregistering with no persisted token returns null.
        if (taskType.equals(TaskType.REGISTER_DEVICE_TOKEN)) {
            if (!StringUtil.isEmpty(persistedUserToken) && persistedUserToken.equals(deviceToken.getToken())) {
                LOGGER.debug("Token:" + deviceToken.getToken() + " already persisted.");
                return null;
            }
        } else {
            if (StringUtil.isEmpty(persistedUserToken)) {
                return null;
            }
        }
        return factory.buildDeviceTokenTask(taskType, trackObject, config);
    }

}
