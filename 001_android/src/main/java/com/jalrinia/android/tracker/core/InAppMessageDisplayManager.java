/*
 * Shows in-app messages one at a time over the current activity. enqueueIam queues ids, and a
 * dispatcher thread takes each id, looks the message up in InAppMessageCache, stores it as
 * currentMessage, posts DISPLAY_PENDING_IAM and then waits on lock. handleEvent either prepares
 * the message or schedules ShowFragmentTask on the main thread. The lifecycle callbacks keep track
 * of the resumed activity and of layout visibility, and they re-post the event on each resume.
 * After a tracked dismissal, DismissTask lowers the message's display limit in the cache, clears
 * the shared state and notifies lock, which lets the dispatcher take the next id.
 */
package com.jalrinia.android.tracker.core;

import android.app.Activity;
import android.app.Application;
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
import com.jalrinia.android.infrastructure.EventBus;
import com.jalrinia.android.infrastructure.EventFactory;
import com.jalrinia.android.infrastructure.EventListener;
import com.jalrinia.android.infrastructure.InfrastructureEvent;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.TrackerListener;
import com.jalrinia.android.tracker.core.internal.model.TrackerState;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.iam.exception.InAppMessageException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.view.InAppMsgFragment;
import com.jalrinia.android.tracker.iam.view.InAppMsgState;
import com.jalrinia.android.tracker.iam.view.LoadState;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgDimens;
import com.jalrinia.android.tracker.iam.view.util.LayoutVisibilityObserver;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the display of in-app messages.
 * A dispatcher thread takes queued message ids one at a time, and the activity lifecycle callbacks
 * show the message fragment in a mask layout on top of the current activity.
 */
public class InAppMessageDisplayManager implements EventListener, TrackerListener, InAppMsgFragment.DismissListener {

    private static Logger logger = LoggerFactory.getLogger(InAppMessageDisplayManager.class);

    /**
     * Show and dismiss work runs on the UI thread through this handler, whatever thread started
     * it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by the dispatcher thread and cleared by DismissTask. When it is non-null, a message is
     * waiting to be shown or is on screen.
     */
    public InAppMsgState currentMessage;

    /**
     * Created in onEvent, so enqueueIam needs onEvent to have run first.
     */
    private BlockingQueue<Integer> pendingIams;

    private Thread displayThread;

    /**
     * The dispatcher waits on this monitor after it hands over a message, and DismissTask notifies
     * it.
     */
    private final Object lock;

    /**
     * Holds the last resumed activity. It is null between a pause and the next resume, and again
     * after a dismissal.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Holds the activity's requested orientation from before a message was shown. It is non-null
     * only while a shown message keeps the orientation locked.
     */
    private Integer savedOrientation;

    /**
     * Updated by LayoutVisibilityObserver. While it is true, ShowFragmentTask shows nothing.
     */
    private boolean layoutVisible;

    /**
     * The same instances are reused so that removeCallbacks can cancel a show that is still
     * pending.
     */
    private ShowFragmentTask showTask;
    private DismissTask dismissTask;

    public InAppMessageDisplayManager() {
        this.lock = new Object();
    }

    @Override
    public final void onEvent(TrackerState trackerState) {
        try {
            EventBus.getInstance().register(this);
            dismissTask = new DismissTask();
            showTask = new ShowFragmentTask();
            // Capacity is 100. When the queue is full, offer returns false and the id is dropped
            // without notice.
            pendingIams = new ArrayBlockingQueue<>(100);
            new InAppMsgDimens(TrackerManager.getInstance().application.getApplicationContext());
            TrackerManager.getInstance().application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
            displayThread = new Thread(new DispatchTask());
            displayThread.join();
            displayThread.start();
        } catch (Exception e) {
            logger.error("Could not start NUInAppMsgDisplayManager...", e);
        }
    }

    @Override
    public final void handleEventFailure(InfrastructureEvent infrastructureEvent) {
    }

    @Override
    public final void onFinish() {
        // The interrupt breaks the dispatcher out of take or wait; the exception is caught and
        // logged, which ends the thread.
        displayThread.interrupt();
    }

    /**
     * An id is skipped only while it is still in the queue. Once the dispatcher has taken an id,
     * the same id can be queued again.
     */
    public final void enqueueIam(int id) {
        if (!pendingIams.contains(id)) {
            pendingIams.offer(id);
        }
    }

    @Override
    public final void onDismiss(final boolean displayTracked) {
        if (activityRef != null && savedOrientation != null) {
            activityRef.get().setRequestedOrientation(savedOrientation);
            savedOrientation = null;
        }
        if (displayTracked) {
            mainHandler.post(dismissTask);
        } else if (currentMessage != null) {
            currentMessage.displayed = false;
        }
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final void handleEvent(InfrastructureEvent event) {
        // Only DISPLAY_PENDING_IAM is handled. Nothing happens when no message is current, when it
        // is already displayed, or while it is preparing.
        switch (event.getTaskType()) {
            case DISPLAY_PENDING_IAM:
                if (currentMessage != null && !currentMessage.displayed && !currentMessage.loadState.equals(LoadState.PREPARING)) {
                    if (currentMessage.loadState.equals(LoadState.UNPREPARED) && activityRef != null) {
                        // An unprepared message is prepared first. The show is scheduled only on a
                        // later event, once the load state has moved on.
                        currentMessage.prepare(mainHandler, activityRef.get());
                    } else if (activityRef != null) {
                        // A show still waiting is replaced, so only one runs.
                        mainHandler.removeCallbacks(showTask);
                        mainHandler.postDelayed(showTask, 2000);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the dispatcher thread, and at most one message is in flight at a time because the
     * thread waits on lock until DismissTask notifies it.
     */
    final class DispatchTask implements Runnable {
        @Override
        public final void run() {
            try {
                while (true) {
                    // Blocks until an id is queued, without the lock, so a dismissal never waits
                    // on it. Ids with no cached message are skipped without waiting.
                    int messageId = pendingIams.take();
                    synchronized (lock) {
                        // The message is looked up when its id is taken. If the cache no longer
                        // holds it, the lookup gives null and the id is skipped.
                        final InAppMessage message = TrackerManager.getInstance().getModule(InAppMessageCache.class).getMessageById(messageId);
                        if (message != null) {
                            currentMessage = new InAppMsgState(message);
                            EventBus.getInstance().post(EventFactory.create(TaskType.DISPLAY_PENDING_IAM));
                            // wait until the current message has been dismissed
                            lock.wait();
                        }
                    }
                }
            } catch (Exception e) {
                // The loop ends only through an exception, such as the interrupt sent by onFinish.
                logger.warn("InAppMsgDisplayDispatcher Thread interrupted by user...", e);
            }
        }
    }

    final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LayoutVisibilityObserver.observe(activity, new LayoutVisibilityObserver.Listener() {
                @Override
                public final void onVisibilityChanged(boolean visible) {
                    layoutVisible = visible;
                }
            });
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            // A resume with no current message asks for the caches to be checked. Otherwise it
            // retries showing the pending message in the new activity.
            activityRef = new WeakReference<>(activity);
            if (currentMessage == null) {
                EventBus.getInstance().post(EventFactory.create(TaskType.CHECK_IAM_CACHES));
            } else {
                EventBus.getInstance().post(EventFactory.create(TaskType.DISPLAY_PENDING_IAM));
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            // Pausing cancels any scheduled show and drops the activity, so no show is placed on
            // an activity that is going away.
            mainHandler.removeCallbacks(showTask);
            activityRef = null;
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Shows the fragment only if there is a resumed activity that is not finishing and is in
     * portrait, and only while the observed layout is not visible. If not, currentMessage stays
     * undisplayed until a resume posts the event again.
     */
    final class ShowFragmentTask implements Runnable {
        @Override
        public final void run() {

            Activity activity = null;
            // The field is read once into a local, because the lifecycle callbacks can set it to
            // null.
            final WeakReference<Activity> reference = activityRef;
            if (reference != null && !layoutVisible) {
                final Activity candidate = reference.get();
                if (candidate != null && !candidate.isFinishing() && candidate.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // lock the orientation while the message is shown
                    savedOrientation = candidate.getRequestedOrientation();
                    // The previous request is kept in savedOrientation and put back by
                    // onDismiss.
                    candidate.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    activity = candidate;
                }
            }

            if (activity != null) {
                final View contentView = activity.findViewById(android.R.id.content);
                // The full-screen mask goes on the root view so it covers the whole window. The
                // fragment is then added into the mask through its id.
                final ViewGroup root = (ViewGroup) contentView.getRootView();
                final RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                final RelativeLayout mask = new RelativeLayout(activity);
                mask.setGravity(Gravity.CENTER);
                mask.setLayoutParams(maskParams);
                mask.setId(R.id.in_app_msg_mask);
                root.addView(mask);
                InAppMsgFragment fragment = new InAppMsgFragment();
                fragment.listener = InAppMessageDisplayManager.this;
                // The slide-in animator runs on enter only; 0 means no exit animation.
                activity.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.nextuser_iam_slide_in_animation,0).add(R.id.in_app_msg_mask, fragment, "nextuser.nextuser_iam_fragment").commit();
                // Marking the message as displayed stops later DISPLAY_PENDING_IAM events from
                // scheduling a second show.
                currentMessage.displayed = true;
            }
        }
    }

    final class DismissTask implements Runnable {
        @Override
        public final void run() {
            synchronized (lock) {
                if (currentMessage != null) {
                    // The callable below uses this message from copy(), so it does not depend on
                    // currentMessage, which is cleared further down before the callable may run.
                    final InAppMessage message = currentMessage.message.copy();
                    EventBus.getInstance().post(EventFactory.create(new Callable<NUCommunicationResponse>() {
                        @Override
                        public NUCommunicationResponse call() {
                            try {

                                final InAppMessageCache cache = TrackerManager.getInstance().getModule(InAppMessageCache.class);
                                final List<InAppMessage> messages;

                                // Holding the cache's messagesLock keeps the read, change and save
                                // of the list from interleaving with other updates to it.
                                synchronized (cache.messagesLock) {


                                    if (message != null) {
                                        // For example, a display limit of 3 becomes 2 and the
                                        // message is put back at the end of the list, while a
                                        // limit of 1 becomes 0 and the message is only removed.
                                        // The contains and remove calls depend on how InAppMessage
                                        // defines equals.
                                        message.setDisplayLimit(message.getDisplayLimit() - 1);
                                        final boolean remove = message.getDisplayLimit() <= 0;
                                        try {
                                            if ((messages = cache.getMessages()) != null && messages.contains(message)) {
                                                messages.remove(message);
                                                if (!remove) {
                                                    messages.add(message);
                                                }
                                                cache.saveMessages(messages);
                                            }
                                        } catch (InAppMessageException ex) {
                                            InAppMessageCache.LOG.warn("Could not update inAppMessage #" + message.getId(), ex);
                                        }
                                    }
                                }

                            } catch (Exception exception) {
                                logger.debug(exception.getMessage(), exception);
                            } finally {
                                logger.info("Iam dismissed operation completed");
                            }
                            // A success response is returned either way; failures are only logged.
                            return new NUCommunicationResponse(true);
                        }

                    }, "clear_pending_iam"));
                }
                // Clearing the state and then notifying wakes the dispatcher for the next id. With
                // activityRef at null, the next message waits for the next resume.
                currentMessage = null;
                activityRef = null;
                lock.notify();
            }
        }
    }


}
