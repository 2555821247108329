/*
 * Holds tracking tasks back until the session is initialised and a network is available, queueing
 * up to 100 of them while not ready and replaying them once session setup succeeds. It keeps the
 * TrackerState received through onEvent and updates that state's status on session success or
 * failure. It persists the device token after a successful registration. It watches activity
 * resumes to start session setup and to send a screen-tracking event. Calls arrive both from
 * EventBus callbacks and from activity lifecycle callbacks, which share pendingTasks and session.
 */
package com.jalrinia.android.tracker.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalrinia.android.infrastructure.BaseTask;
import com.jalrinia.android.infrastructure.EventBus;
import com.jalrinia.android.infrastructure.EventListener;
import com.jalrinia.android.infrastructure.InfrastructureEvent;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.TrackerListener;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.internal.enums.InitStatus;
import com.jalrinia.android.tracker.core.internal.model.ServiceEndpoint;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.core.rest.task.DeviceTokenTask;
import com.jalrinia.android.tracker.core.rest.task.BaseTrackerTask;
import com.jalrinia.android.tracker.core.rest.model.ApiResponse;
import com.jalrinia.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TrackerDispatcher implements EventListener, TrackerListener {
    private static Logger logger = LoggerFactory.getLogger(TrackerDispatcher.class);

    /**
     * FIFO of tasks waiting for readiness; an entry holds either a built request or an eventType
     * and payload to rebuild through RequestSender.
     */
    List<PendingTask> pendingTasks = new ArrayList<>();
    TrackerState session;
    /**
     * Set by onFinish; from then on trySend drops tasks without queueing them.
     */
    private boolean disabled;
    private boolean inForeground;
    /**
     * Bound to the looper of the thread that constructs the dispatcher, so the screen-tracking
     * runnable runs on that thread.
     */
    private Handler mainHandler;

    public TrackerDispatcher() {
        // Registers on the EventBus so completed and failed tasks reach handleEvent and
        // handleEventFailure.
        EventBus.getInstance().register(this);
        mainHandler = new Handler(Looper.myLooper());
    }

    @Override
    public final void onEvent(TrackerState payload) {
        this.session = payload;
        // Lifecycle callbacks are registered only once the session exists, because
        // onActivityResumed reads it.
        registerLifecycle(TrackerManager.getInstance().application);

    }


    @Override
    public final void onFinish() {
        disabled = true;

    }

    final class PendingTask {
        BaseTask request;
        Object payload;
        TaskType eventType;

    }

    /**
     * Attempt to send a tracking task to server
     * true if ready and not disabled
     * false if tracker not ready or disabled
     */
    public final boolean trySend(final Object payload, final TaskType eventType,
                                 final BaseTask request) {
        if (disabled) {

            return false;
        }
        if (!isNetworkReady()) {
            logger.warn("Cannot sendTrackTask, config or network connection not available...");

            // Queued for drainQueue; once 100 tasks are waiting, this task is lost.
            enqueue(payload, eventType, request);
            return false;
        }
        // A built request is posted as is; otherwise the task is rebuilt from its type and
        // payload, which can still produce nothing for a redundant token call.
        if (request != null) {
            RequestSender.postRequest(request);
        } else {

            RequestSender.sendRequest(eventType, payload);
        }

        return true;
    }


    @Override
    public final void handleEvent(InfrastructureEvent event) {
        switch (event.getTaskType()) {
            case SESSION_INITIALIZATION:
                // The status is set before draining because trySend checks readiness through
                // session.isInitialized() for each queued task.
                session.status = InitStatus.INITIALIZED;
                // Device info is sent directly, before the backlog, so it goes out even when
                // draining stops early.
                trackUserDevice();
                drainQueue();

                break;
            case TRACK_USER:
                trackUserDevice();
                break;
            case REGISTER_DEVICE_TOKEN:
                final DeviceTokenTask deviceTokenTask = (DeviceTokenTask) event;
                // Saving the token lets createTokenRequest skip a later registration of the same
                // token.
                PreferenceStore.putString(TrackerManager.getInstance().application,
                        "user_token_key", deviceTokenTask.deviceToken);
                break;
        }

    }

    @Override
    public final void handleEventFailure(InfrastructureEvent event) {
        switch (event.getTaskType()) {
            case SESSION_INITIALIZATION:
                final ApiResponse response = TrackerManager.getInstance().taskFactory
                        .convertResponse(event);
                // Example: a 503 response sets FAILED_NO_NETWORK, which stops onActivityResumed
                // from calling ensureInitialized again; a 404 sets FAILED_SERVER_ERROR, so the
                // next resume retries.
                session.status = response.getHttpCode() >= 500 ?
                        InitStatus.FAILED_NO_NETWORK : InitStatus.FAILED_SERVER_ERROR;
                break;
            default:
                // A BaseTrackerTask is queued as its type plus an empty-response payload, so a
                // replay rebuilds it through RequestSender; any other task is queued to be posted
                // again unchanged.
                if (event instanceof BaseTrackerTask) {
                    final BaseTrackerTask requestTask = (BaseTrackerTask) event;
                    enqueue(requestTask.createEmptyResponse(), requestTask.getTaskType(), null);
                } else {
                    enqueue(null, null, (BaseTask) event);
                }
        }

    }

    /**
     * Send a tracking request with the current user's device information
     */
    private void trackUserDevice() {
        RequestSender.sendRequest(TaskType.TRACK_USER_DEVICE, TrackingPayloads.createSubscriberDevice(session));
    }



    @Override
    public final int getPriority() {
        return Integer.MAX_VALUE;
    }

    public static void ensureInitialized(TrackerState session) {
        // While INITIALIZED or INITIALIZING this returns at once, so repeated resumes send no
        // duplicate session request; a failed status allows a new attempt.
        if (session.status.equals(InitStatus.INITIALIZED) ||
                session.status.equals(InitStatus.INITIALIZING)) {
            return;
        }
        session.status = InitStatus.INITIALIZING;
        logger.debug("Start tracker config for sendTrackTask identifier: " +
                session.config.getTrackingId());
        RequestSender.sendType(TaskType.SESSION_INITIALIZATION);
    }

    private void enqueue(Object payload, TaskType eventType, BaseTask request) {
        // The cap drops the newest task and keeps the oldest 100.
        if (pendingTasks.size() >= 100) { //at most keep 100 pending tracking events

            return;
        }
        final PendingTask pendingTask = new PendingTask();
        pendingTask.request = request;
        pendingTask.eventType = eventType;
        pendingTask.payload = payload;
        pendingTasks.add(pendingTask);

    }

    final void drainQueue() {
        // Stops at the first failed send. trySend has already re-added the failed task at the
        // tail, so the order shifts: with [A, B, C] and no network, A fails and the queue becomes
        // [B, C, A].
        while (pendingTasks.size() != 0) {
            final PendingTask pendingTask = pendingTasks.remove(0);
            final boolean success = trySend(pendingTask.payload, pendingTask.eventType, pendingTask.request);
            if (!success) {
                break;
            }

        }
    }

    private boolean isNetworkReady() {
        // session is null until onEvent runs.
        return session != null && session.isInitialized() &&
                NetworkUtil.hasNetwork(TrackerManager.getInstance().application);
    }

    private void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application
                .ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(final Activity activity) {

                TrackerDispatcher.this.inForeground = true;
                // Session setup is retried on resume unless the last failure was
                // FAILED_NO_NETWORK; ensureInitialized ignores the call while the session is
                // already initialised or initialising.
                if (session != null && !session.status.equals(InitStatus.FAILED_NO_NETWORK)) {
                    ensureInitialized(session);
                }
                // The screen send is posted to mainHandler, so it runs after this callback
                // returns. It uses the activity's canonical class name, which Java gives as null
                // for anonymous or local classes.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final ServiceEndpoint screenEp = new ServiceEndpoint();
                        screenEp.name = activity.getClass().getCanonicalName();
                        screenEp.url = TrackerManager.appName;
                        // Goes through trySend, so screens seen before the session is ready are
                        // queued and replayed by drainQueue.
                        trySend(screenEp, TaskType.TRACK_SCREEN, null);
                    }
                });
            }

            @Override
            public void onActivityPaused(Activity activity) {
                TrackerDispatcher.this.inForeground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
