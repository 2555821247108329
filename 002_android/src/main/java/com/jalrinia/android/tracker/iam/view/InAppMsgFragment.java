/*
 * Shows the in-app message that the display manager holds as pending, in a fragment that removes
 * itself through one dismiss path. onCreate takes the pending wrapper and builds its events
 * tracker, onCreateView inflates the layout, registers the fragment as interaction listener and
 * may start an auto-dismiss timer, and onResume schedules the displayed event. Pause, stop, timer
 * expiry and every interaction all end in dismiss. Dismiss runs once, notifies the Listener,
 * tracks dismissed and clicked events only when the message stayed up longer than
 * MIN_DISPLAY_DELAY, and removes the fragment with a slide-out animation.
 */
package com.jalrinia.android.tracker.iam.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.Channel;
import com.jalrinia.android.tracker.action.ActionFactory;
import com.jalrinia.android.tracker.action.UriAction;
import com.jalrinia.android.tracker.core.NUInAppMsgDisplayManager;
import com.jalrinia.android.tracker.core.NUManagerFactory;
import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.iam.InAppMessageEventsTracker;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.helper.Timer;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;
import com.jalrinia.android.tracker.iam.view.layout.factory.InAppMsgConfig;
import com.jalrinia.android.tracker.iam.view.layout.factory.InAppMsgLayoutInflater;
import com.jalrinia.android.util.StringUtil;

public class InAppMsgFragment extends Fragment implements InAppMsgLayout.OnInteractListener {

    /**
     * Callbacks for the host; within this class only onFinish is invoked, with shouldTrack saying
     * whether the message was visible longer than MIN_DISPLAY_DELAY.
     */
    public interface Listener{
        void onResume(InAppMsgFragment fragment);
        void onPause(InAppMsgFragment fragment);
        void onFinish(InAppMsgFragment fragment, boolean shouldTrack);
    }

    /**
     * Milliseconds, used both as the delay before "_displayed" is tracked and as the minimum
     * visible time for dismiss to track events.
     */
    private static final int MIN_DISPLAY_DELAY = 500;

    /**
     * Bound to the main looper so trackDisplayed runs on the UI thread and dismiss can cancel it
     * with removeCallbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onResume and compared against the current time in dismiss to measure how long the
     * message was shown.
     */
    private long startTS;
    private InAppMessageEventsTracker inAppMessageEventsTracker;
    private InAppMsgWrapper pendingIam;
    /**
     * Makes dismiss run once: onPause followed by onStop, or a click followed by the timer, return
     * early on the second call.
     */
    private boolean isDismissed;
    private Listener listener;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        NUInAppMsgDisplayManager displayManager = NUManagerFactory.getManager(NUInAppMsgDisplayManager.class);
        pendingIam = displayManager.getPendingInAppMsg();
        if (pendingIam == null) {
            // The fragment is attached by the time onCreate runs, so dismiss can remove it through
            // the activity's fragment manager.
            dismiss(false);
        } else {
            // Tracking params come from the message's interactions; a message without interactions
            // gets a tracker built with null.
            inAppMessageEventsTracker = new InAppMessageEventsTracker(pendingIam.isInteractions()
                    ? pendingIam.getInAppMsgInteractions().getNuTrackingParams() : null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss(false);
    }
    @Override
    public void onStop() {
        super.onStop();
        dismiss(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delayed by MIN_DISPLAY_DELAY so that a dismiss arriving before it executes can cancel it
        // with removeCallbacks, and shorter displays are not tracked.
        handler.postDelayed(trackDisplayed, MIN_DISPLAY_DELAY);
        startTS = System.currentTimeMillis();
    }

    private Runnable trackDisplayed = new Runnable() {
        @Override
        public void run() {
            // Re-checks the message and tracker because onCreate may have found nothing pending.
            InAppMessage inAppMessage = pendingIam != null ? pendingIam.getMessage() : null;
            if (inAppMessage != null && inAppMessageEventsTracker != null) {
                inAppMessageEventsTracker.track("_displayed");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With nothing pending, onCreate has already dismissed the fragment, which shows no view.
        if (pendingIam == null) {
            return null;
        }
        //resolve configuration for current display
        InAppMsgConfig config = buildConfig(pendingIam);
        //provide inApp message layout
        FrameLayout parentView = (FrameLayout)inflater.inflate(R.layout.nextuser_iam_fragment, container, false);
        InAppMsgLayout inAppMsgLayout = InAppMsgLayoutInflater.inflate(config, getActivity(), parentView);
        //causes to build actual view from message and add it to parent container
        pendingIam.setInteractListener(this);
        inAppMsgLayout.build(pendingIam);
        // Set up after build, which gives the layout the message its parent setup reads.
        inAppMsgLayout.setupParent(parentView);

        //respect display timeout
        boolean autoDismiss = pendingIam.getMessage().isAutoDismiss();
        // Example: auto-dismiss with timeout 0 gives 3000 ms, with timeout 5000 gives 5000 ms, and
        // auto-dismiss off gives 0, so no timer starts.
        int delay = autoDismiss ? pendingIam.getMessage().getDismissTimeout() == 0 ? 3000 : pendingIam.getMessage().getDismissTimeout() : 0;
        if (delay != 0) {
            Timer timer = new Timer();
            timer.start(delay, new Timer.TimerListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    // Timer expiry passes false, so only "_dismissed" can be tracked, not
                    // "_clicked".
                    dismiss(false);
                }
            });
        }
        //returns message parent view
        return parentView;
    }

    /**
     * The layout is chosen only from the HTML flag and the message type.
     */
    private InAppMsgConfig buildConfig(InAppMsgWrapper pendingIam){
        InAppMsgConfig inAppMsgConfig = new InAppMsgConfig();
        inAppMsgConfig.setHtml(pendingIam.isHtml());
        inAppMsgConfig.setType(pendingIam.getMessage().getType());
        return inAppMsgConfig;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dismissed", isDismissed);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onInteract(InAppMsgClickConfiguration clickConfiguration) {
        // Only DEEP_LINK and URL open a link; other actions skip straight to event tracking.
        if(clickConfiguration!=null && clickConfiguration.getAction()!=null){
            switch (clickConfiguration.getAction()){
                case DEEP_LINK:
                case URL:{
                    onLink(clickConfiguration.getValue());
                    break;
                }
            }
            //track if needed
            if(clickConfiguration.getTrackEvents()!=null && !clickConfiguration.getTrackEvents().isEmpty()){
                NextUser.getTracker().trackEvents(clickConfiguration.getTrackEvents());
            }
        }
        // Every interaction, including a null configuration, ends with dismiss(true), so
        // "_clicked" is tracked when the message was shown long enough.
        dismiss(true);
    }

    /**
     * An empty link does nothing; otherwise the string becomes a UriAction on the in-app message
     * channel and is executed against the hosting activity.
     */
    void onLink(String link) {
        if (StringUtil.isEmpty(link)) {
            return;
        }
        UriAction uriAction = ActionFactory.createUriActionFromUrlString(link, null, false, Channel.IN_APP_MESSAGE);
        if (uriAction != null) {
            uriAction.execute(getActivity());
        }
    }

    /**
     * Listener notification happens before tracking and removal, and happens even when no activity
     * is attached.
     */
    @Override
    public void dismiss(boolean userInteraction) {
        if (isDismissed)
            return;

        // Example: a dismiss 300 ms after onResume gives false and tracks nothing; one at 800 ms
        // gives true.
        boolean shouldTrack = System.currentTimeMillis() - startTS > MIN_DISPLAY_DELAY;

        isDismissed = true;
        // Cancels a pending "_displayed" so a message closed within 500 ms never reports a
        // display.
        handler.removeCallbacks(trackDisplayed);
        if (listener != null) {
            listener.onFinish(this, shouldTrack);
        }
        Activity activity = getActivity();
        if (activity != null) {
            // no tracker exists when there was no pending message
            if (shouldTrack && inAppMessageEventsTracker != null) {
                inAppMessageEventsTracker.track("_dismissed");
                if(userInteraction) inAppMessageEventsTracker.track("_clicked");
            }
            // commitAllowingStateLoss lets the removal run from onPause or onStop after state may
            // already be saved, where a plain commit would throw.
            activity.getFragmentManager().beginTransaction()
                    .setCustomAnimations(0, R.animator.nextuser_iam_slide_out_animation)
                    .remove(this).commitAllowingStateLoss();
        }
    }
}
