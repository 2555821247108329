/*
 * Gates outgoing tracking tasks on a valid session and a network connection, and holds back what
 * cannot be sent yet in a bounded in-memory queue. The manager registers itself with TaskManager
 * on construction, so session initialization results arrive through onTaskSuccess and
 * onTaskFailed. Success marks the session initialized, tracks the user device and flushes the
 * queue, while other failed tasks are queued again. onNetworkConnected either requests a new
 * session or flushes the queue. Activity lifecycle callbacks, registered in initialize, keep a
 * foreground flag, request a session on each resume and post a screen-tracking event for the
 * resumed activity.
 */
package com.jalrinia.android.tracker.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalrinia.android.infrastructure.AbstractTask;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.infrastructure.TaskListener;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUManager;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.NUSharedPreferences;
import com.jalrinia.android.tracker.core.internal.constants.NUSessionState;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.internal.model.NUTrackScreen;
import com.jalrinia.android.tracker.core.rest.model.NUSessionResponse;
import com.jalrinia.android.tracker.core.rest.task.NUDeviceTokenTask;
import com.jalrinia.android.tracker.core.rest.task.NUPrefetchTask;
import com.jalrinia.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 class NUPrefetchManager implements TaskListener, NUManager {

    /**
     * One held-back unit of work: either a ready task, or a task type and tracking object from
     * which the dispatcher builds a task later.
     */
    private class PendingTask {
        Object trackingObject;
        TaskType taskType;
        AbstractTask task;
    }

    private static Logger LOGGER = LoggerFactory.getLogger(NUPrefetchManager.class);


    private NUSession session;
    private List<PendingTask> pendingTasks = new ArrayList<PendingTask>();
    /**
     * Once disable sets this, track neither sends nor queues anything.
     */
    private boolean disabled;
    private boolean appInForeground;
    /**
     * Bound to the looper of the thread that constructed the manager, so posted screen events run
     * on that thread.
     */
    private Handler handler;

    public NUPrefetchManager() {
        TaskManager.getInstance().registerListener(this);
        handler = new Handler(Looper.myLooper());
    }

     public void setSession(NUSession session) {
         this.session = session;
     }

     @Override
    public void initialize(NUSession trackerSession) {
        this.session = trackerSession;
        registerActivityLifecycleCallbacks(NUEngine.getInstance().getApplication());
    }

    @Override
    public void disable() {
        this.disabled = true;
    }

    /**
     * Returns true only when the work was handed to NUTaskDispatcher. False means it was dropped
     * because the manager is disabled, or queued until session and network allow sending. A
     * supplied task is submitted as is; otherwise a task is dispatched by type with the tracking
     * object.
     */
    public boolean track(Object trackingObject, TaskType taskType, AbstractTask task) {
        if(disabled) {
            return false;
            }

        if(!canTrack()) {
            LOGGER.warn("Cannot sendTrackTask, config or network connection not available...");
            queuePendingTask(trackingObject, taskType, task);
            return false;

        }
        else {
            if(task != null) {
                NUTaskDispatcher.submitTask(task);
            }
            else {
                NUTaskDispatcher.dispatchTask(taskType, trackingObject);
            }

            return true;
        }

    }

    /**
     * Discards everything queued.
     */
    public void onInitializationFailed() {
       pendingTasks.clear();
    }

    @Override
    public void onTaskSuccess(Task task) {
        switch(task.getTaskType())
        {
            case SESSION_INITIALIZATION:
                session.setSessionState(NUSessionState.INITIALIZED);
                trackUserDevice();
                sendPendingTasks();
                break;
            case TRACK_USER:
                trackUserDevice();
                break;
            case REGISTER_DEVICE_TOKEN:
                // The token is saved to preferences only after its registration task succeeded.
                NUDeviceTokenTask deviceTokenTask = (NUDeviceTokenTask) task;
                NUSharedPreferences.writeString(NUEngine.getInstance().getApplication(), NUConstants.USER_TOKEN_KEY,
                        deviceTokenTask.getDeviceToken());
                break;
        }
    }

    @Override
    public void onTaskFailed(Task task) {
        switch(task.getTaskType()) {
            case SESSION_INITIALIZATION:
                NUSessionResponse response = NUEngine.getInstance().getCommunicationManager().extractSessionResponse(task);
                session.setSessionState(response.getHttpCode() >= 500? NUSessionState.FAILED_NO_NETWORK : NUSessionState.FAILED_SERVER_ERROR);
                break;
            default:
                // Prefetch tasks are queued by type and tracking object, so a new task is built
                // when they are resent; any other task is queued as the same object. Queuing stops
                // silently at the pending limit.
                if(task instanceof NUPrefetchTask) {
                    NUPrefetchTask prefetchTask = (NUPrefetchTask) task;
                    queuePendingTask(prefetchTask.getTrackObject(), prefetchTask.getTaskType(), null);
                }
                else {
                    queuePendingTask(null, null, (AbstractTask)task);
                }
        }
    }


    private void trackUserDevice() {
       NUTaskDispatcher.dispatchTask(TaskType.TRACK_USER_DEVICE, NUTrackParametersUtil.buildSubscriberDevice(session));
    }

    @Override
    public int getTaskPriority() {
        return NUConstants.MIN_PRIORITY;
    }

    /**
     * Start session initialization request
     */
    public void requestSession(NUSession session) {
        // Skips when a request is already in flight or done, so repeated resumes or reconnects
        // dispatch one initialization until its state changes.
        if (session.getSessionState().equals(NUSessionState.INITIALIZED)
                || session.getSessionState().equals(NUSessionState.INITIALIZING)) {
            return;
        }


        session.setSessionState(NUSessionState.INITIALIZING);
        LOGGER.debug("Start tracker config for sendTrackTask identifier: " + session.getApiKey());
        NUTaskDispatcher.dispatchTask(TaskType.SESSION_INITIALIZATION);

    }


    /**
     * Queue sendTrackTask or task while no network or no session or failed session.
     */
    private void queuePendingTask(Object trackingObject, TaskType taskType, AbstractTask task) {
        // At PENDING_TASKS_LIMIT, new entries are dropped and older ones are kept.
        if(pendingTasks.size() >= NUConstants.PENDING_TASKS_LIMIT) {
            return ;
        }
        PendingTask pendingTask = new PendingTask();
        pendingTask.task = task;
        pendingTask.taskType = taskType;
        pendingTask.trackingObject = trackingObject;
        pendingTasks.add(pendingTask);
    }

    /**
     * Send pendingTasks tasks.
     */
    private void sendPendingTasks() {
        // Each entry is removed before sending. If it cannot be sent, track queues it again at the
        // end, so [A, B, C] with the network lost at A becomes [B, C, A]; when the manager is
        // disabled, the removed entry is dropped instead.
        while(pendingTasks.size() != 0) {
            PendingTask pendingTask = pendingTasks.remove(0);
            if(!track(pendingTask.trackingObject, pendingTask.taskType, pendingTask.task)) {
                break;  // since network or session problem, no need to continue process other tasks
            }
        }
    }

    /**
     * Indicates whether is possible to sendTrackTask or not.
     *
     * @return <code>true</code> if implicit parameters (session, network connection) are valid or <code>false</code> if is not possible to sendTrackTask
     */
    private boolean canTrack() {
        return session != null && session.isValid()
                && NetworkUtil.hasNetwork(NUEngine.getInstance().getApplication());
    }

    /**
     * An invalid session is requested again, and the queue is flushed when that request succeeds;
     * with a valid session the queue is flushed right away.
     */
    void onNetworkConnected() {
        if(session == null) {
            return;
        }


        if(! session.isValid()) {
            requestSession(session);
        }
        else {
            sendPendingTasks();
        }
    }

    private void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                onResumedActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared on each pause; the next resume sets it again.
                appInForeground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void onResumedActivity(final Activity activity) {
        appInForeground = true;

        // A session that failed for lack of network is left for onNetworkConnected to retry. Any
        // other state goes to requestSession, which ignores sessions that are initialized or
        // initializing.
        if(session != null && !session.getSessionState().equals(NUSessionState.FAILED_NO_NETWORK)) {
            requestSession(session);
        }

        // Posted to run after the resume callback returns. The screen is named by the activity's
        // canonical class name and is queued like any other tracking when session or network is
        // not ready.
        handler.post(new Runnable() {
            @Override
            public void run() {
                NUTrackScreen nuTrackScreen = new NUTrackScreen();
                nuTrackScreen.setScreenName(activity.getClass().getCanonicalName());
                nuTrackScreen.setAppName(NUEngine.APP_NAME);
                track(nuTrackScreen, TaskType.TRACK_SCREEN, null);
            }
        });
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }
}
