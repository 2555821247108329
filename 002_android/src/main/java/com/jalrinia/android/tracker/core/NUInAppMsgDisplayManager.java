/*
 * Shows cached in-app messages one at a time over the resumed activity. Ids offered to a bounded
 * queue are taken by a background dispatcher thread, which loads the message, wraps it as pending,
 * submits a DISPLAY_PENDING_IAM task and then waits on the shared monitor. That task, or an
 * activity resume, either prepares the wrapper or schedules a delayed fragment display on the main
 * thread. When the fragment finishes, a dismissal clears the pending message and the activity
 * reference and wakes the dispatcher for the next id. Lifecycle callbacks keep a weak reference to
 * the resumed activity and track soft keyboard visibility.
 */
package com.jalrinia.android.tracker.core;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.infrastructure.Task;
import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.infrastructure.TaskListener;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUManager;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.model.NUSession;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.view.InAppMsgFragment;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapperState;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgViewSettings;
import com.jalrinia.android.tracker.iam.view.helper.KeyboardVisibility;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUInAppMsgDisplayManager implements NUManager, InAppMsgFragment.Listener, TaskListener {

    private static Logger LOGGER = LoggerFactory.getLogger(NUInAppMsgDisplayManager.class);

    /**
     * Monitor shared by the dispatcher thread and DismissOperation. The dispatcher holds it from
     * taking an id until the message is dismissed, and wait() releases it.
     */
    private final Object DISPLAY;
    /**
     * Capacity is PENDING_IAM_QUEUE_SIZE; ids offered beyond it are dropped by sendToQueue.
     */
    private BlockingQueue<Integer> displayQueue;
    private Thread workerThread;
    /**
     * Assigned by the dispatcher under DISPLAY and cleared by DismissOperation, but also read on
     * the main thread without the lock.
     */
    private InAppMsgWrapper pendingInAppMsg;
    private DisplayOperation displayOperation;
    private DismissOperation dismissOperation;
    /**
     * Set on resume and cleared on pause or dismissal, so a display only targets an activity that
     * is currently resumed.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Requested orientation saved before rotation is locked and restored in onFinish; null means
     * there is nothing to restore.
     */
    private Integer activityDefaultOrientation;
    /**
     * Display and dismissal are posted to the main looper because fragment and view changes are
     * made there.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by each activity's keyboard listener; while it is true, prepareCurrentActivity
     * returns null and no message is shown.
     */
    private boolean softKeyboardUp;

    public NUInAppMsgDisplayManager() {
        DISPLAY = new Object();
    }

    @Override
    public void initialize(NUSession trackerSession) {
        try {
            TaskManager.getInstance().registerListener(this);
            dismissOperation = new DismissOperation();
            displayOperation = new DisplayOperation();
            // The queue must exist before the dispatcher thread starts, because the dispatcher
            // takes from it straight away.
            this.displayQueue = new ArrayBlockingQueue<>(NUConstants.PENDING_IAM_QUEUE_SIZE);
            new InAppMsgViewSettings(NUEngine.getInstance().getApplication().getApplicationContext());
            // These callbacks are the only place that sets activityRef, so without them no display
            // could find an activity.
            NUEngine.getInstance().getApplication().registerActivityLifecycleCallbacks(new InAppMsgActivityLifecycleCallbacks());
            workerThread = new Thread(new InAppMsgDisplayDispatcher());
            // Called before start, join finds the thread not alive and returns at once.
            workerThread.join();
            workerThread.start();
        } catch (Exception e) {
            LOGGER.error("Could not start NUInAppMsgDisplayManager...", e
            );
        }
    }

    @Override
    public void disable() {
        // The interrupt wakes the dispatcher from take or wait, and its InterruptedException
        // handler ends the loop.
        workerThread.interrupt();
    }

    public void sendToQueue(int id) {
        // An id that is already waiting is not added twice; the id currently shown has been taken
        // out of the queue, so it can be queued again.
        if (!displayQueue.contains(id)) {
            // offer does not block, so with the queue full the id is dropped without notice.
            displayQueue.offer(id);
        }
    }

    /**
     * Returns the activity only when no keyboard is up, the activity is alive and not finishing,
     * and it is in portrait; a landscape activity gives null, so nothing is shown.
     */
    private Activity prepareCurrentActivity(WeakReference<Activity> activityRef) {
        if (activityRef != null && !softKeyboardUp) {
            Activity act = activityRef.get();

            if (act != null && !act.isFinishing()) {
                int orientation = act.getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.activityDefaultOrientation = act.getRequestedOrientation();
                    // NOSENSOR stops rotation while the message is on screen; the previous request
                    // is kept for onFinish.
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    return act;
                }
            }
        }

        return null;
    }

    @Override
    public void onResume(InAppMsgFragment fragment) {

    }

    @Override
    public void onPause(InAppMsgFragment fragment) {

    }

    @Override
    public void onFinish(InAppMsgFragment fragment, boolean tracked) {

        // Restores the orientation saved in prepareCurrentActivity, and clearing it prevents a
        // second restore.
        if (activityRef != null && activityDefaultOrientation != null) {
            activityRef.get().setRequestedOrientation(activityDefaultOrientation);
            activityDefaultOrientation = null;
        }

        // A tracked finish dismisses the message on the main thread; an untracked one only marks
        // it not showing, so a later DISPLAY_PENDING_IAM can show it again.
        if (tracked) {
            handler.post(dismissOperation);
        } else if (pendingInAppMsg != null) {
            pendingInAppMsg.setShowing(false);
        }
    }

    /**
     * The full-screen RelativeLayout with the in_app_msg_mask id is the container that the
     * fragment transaction adds into.
     */
    private void attachInAppMessageFragmentMask(Activity act) {
        View parent = act.findViewById(android.R.id.content);
        ViewGroup root =  (ViewGroup) parent.getRootView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
        RelativeLayout res = new RelativeLayout(act);
        res.setGravity(Gravity.CENTER);
        res.setLayoutParams(params);
        res.setId(R.id.in_app_msg_mask);
        root.addView(res);
    }

    @Override
    public void onTaskSuccess(Task task) {
        switch (task.getTaskType()) {
            case DISPLAY_PENDING_IAM:
                // Nothing happens while a message is already on screen or still preparing.
                if (pendingInAppMsg != null && !pendingInAppMsg.isShowing() && !pendingInAppMsg.getState().equals(InAppMsgWrapperState.PREPARING)) {
                    if (pendingInAppMsg.getState().equals(InAppMsgWrapperState.UNPREPARED) && activityRef != null) {
                        // This call only starts preparation; no display is scheduled in the same
                        // pass.
                        pendingInAppMsg.prepare(handler, activityRef.get());
                    } else if (activityRef != null) {
                        // onActivityPaused cancels this delayed display if the activity pauses
                        // first; a display still waiting is replaced, so only one runs.
                        handler.removeCallbacks(displayOperation);
                        handler.postDelayed(displayOperation, NUConstants.IAM_DISPLAY_DELAY);
                    }
                }
                break;
        }
    }

    @Override
    public void onTaskFailed(Task task) {

    }

    @Override
    public int getTaskPriority() {
        return NUConstants.MEDIUM_PRIORITY;
    }

    /**
     * Runs on the main thread after IAM_DISPLAY_DELAY; if no suitable activity is found, nothing
     * is shown and the message stays pending.
     */
    private class DisplayOperation implements Runnable {

        @Override
        public void run() {
            Activity act = prepareCurrentActivity(activityRef);

            if (act != null) {
                InAppMsgFragment fragment = new InAppMsgFragment();
                fragment.setListener(NUInAppMsgDisplayManager.this);
                // The mask is attached before the transaction because the fragment is added into
                // its view id.
                attachInAppMessageFragmentMask(act);
                FragmentManager manager = act.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction()
                        .setCustomAnimations(R.animator.nextuser_iam_slide_in_animation, 0)
                        .add(R.id.in_app_msg_mask, fragment, "nextuser.nextuser_iam_fragment");
                transaction.commit();
                // Marking the message as showing blocks further DISPLAY_PENDING_IAM handling until
                // onFinish.
                pendingInAppMsg.setShowing(true);
            }
        }
    }

    /**
     * Ends the current message's cycle: it hands a copy to the cache manager through a background
     * task, then releases the dispatcher.
     */
    private class DismissOperation implements Runnable {

        @Override
        public void run() {
            synchronized (DISPLAY) {
                if (pendingInAppMsg != null) {
                    // A copy is taken because the submitted task may run after pendingInAppMsg is
                    // cleared below.
                    final InAppMessage dismissedMessage = pendingInAppMsg.getMessage().copy();
                    TaskManager
                            .getInstance()
                            .submit(
                                    TaskFactory
                                            .buildCustomTask(
                                                    new Callable() {
                                                        @Override
                                                        public Object call() {
                                                            try {
                                                                NUManagerFactory
                                                                        .getManager(NUIAMCacheManager.class)
                                                                        .onInAppMsgDismissed(dismissedMessage);
                                                            }
                                                            catch (Exception e) {
                                                                LOGGER.debug(e.getMessage(), e);
                                                            }
                                                            finally {
                                                                LOGGER.info("Iam dismissed operation completed");
                                                            }

                                                            // Success is reported whether or not the cache
                                                            // update threw.
                                                            return new NUCommunicationResponse(true);
                                                        }
                                                    }, NUConstants.CLEAR_PENDING_IAM_OPERATION
                                            )
                            );
                }
                pendingInAppMsg = null;
                activityRef = null;
                // Wakes the dispatcher blocked in DISPLAY.wait(), which then takes the next id.
                DISPLAY.notify();
            }
        }
    }

    private class InAppMsgDisplayDispatcher implements Runnable {
        public void run() {
            while (true) {
                try {
                    // Blocks until an id arrives, without DISPLAY, so a dismissal never waits on
                    // it. An interrupt from disable() ends the loop; a message that cannot be
                    // shown, such as one with no content, is skipped.
                    int id = displayQueue.take();
                    // Because DISPLAY is held from lookup until wait, DismissOperation cannot
                    // clear a message before the dispatcher is waiting on it.
                    synchronized (DISPLAY) {
                        // The id is resolved against the cache, so only messages cached before
                        // they were queued can be shown.
                        InAppMessage remoteIAM = NUManagerFactory.getManager(NUIAMCacheManager.class).fetchMessage(id);
                        // An id with no cached message gets no wait, and the loop goes straight to
                        // the next id.
                        if (remoteIAM != null) {
                            pendingInAppMsg = new InAppMsgWrapper(remoteIAM);
                            TaskManager
                                    .getInstance()
                                    .submit(
                                            TaskFactory
                                                    .buildMessageTask(TaskType.DISPLAY_PENDING_IAM)
                                    );
                            // wait releases DISPLAY; the only notify call is in DismissOperation.
                            DISPLAY.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    LOGGER.warn("InAppMsgDisplayDispatcher Thread interrupted by user...", e);
                    break;
                } catch (Exception e) {
                    // Other failures are logged, and the loop continues with the next id.
                    LOGGER.warn("Could not display inAppMessage:", e);
                }
            }
        }
    }

    private class InAppMsgActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Each created activity gets its own keyboard listener, and all of them write the shared
         * softKeyboardUp.
         */
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            KeyboardVisibility.setEventListener(activity, new KeyboardVisibility.KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isOpen) {
                    softKeyboardUp = isOpen;
                }
            });
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
            // Each resume replaces the reference, so only the latest resumed activity is targeted.
            activityRef = new WeakReference<>(activity);
            // With no pending message, a cache check is requested to find stored messages;
            // otherwise the pending one is retried on this activity.
            if (pendingInAppMsg == null) {
                TaskManager
                    .getInstance()
                    .submit(
                            TaskFactory
                                    .buildMessageTask(TaskType.CHECK_IAM_CACHES, null)
                    );
            }
            else {
                TaskManager
                        .getInstance()
                        .submit(
                                TaskFactory
                                        .buildMessageTask(TaskType.DISPLAY_PENDING_IAM)
                        );
            }
        }

        public void onActivityPaused(Activity activity) {
            // Cancels a display that is scheduled but has not yet run, so it never fires on a
            // paused activity.
            handler.removeCallbacks(displayOperation);
            activityRef = null;
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Returns the message being handled, or null when none is pending.
     */
    public InAppMsgWrapper getPendingInAppMsg() {
        return pendingInAppMsg;
    }
}
