/*
 * Shows the display manager's current in-app message as a fragment and reports what happens to it
 * through an IamEventTracker. onCreate reads the shared message state. onCreateView picks a layout
 * from the HTML flag or the message type, makes this fragment the state's click host and may start
 * an auto-dismiss timer. onResume schedules the display event 500 ms later. Pause, stop, timeout
 * and click all end in dismiss, which acts once, cancels a pending display event, notifies the
 * listener, tracks dismiss and click only for displays longer than 500 ms, and removes the
 * fragment with a slide-out animation.
 */
package com.jalrinia.android.tracker.iam.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.activity.NextUserWebViewActivity;
import com.jalrinia.android.tracker.TrackerConstants;
import com.jalrinia.android.tracker.core.InAppMessageDisplayManager;
import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.core.TrackerManager;
import com.jalrinia.android.tracker.deeplink.DeepLink;
import com.jalrinia.android.tracker.iam.IamEventTracker;
import com.jalrinia.android.tracker.iam.exception.InAppMessageException;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.util.DismissTimer;
import com.jalrinia.android.tracker.iam.view.util.DismissTimerRunnable;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgViewUtils;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayoutHandler;
import com.jalrinia.android.tracker.iam.view.layout.state.LayoutState;
import com.jalrinia.android.util.FileUtils;
import com.jalrinia.android.util.StringUtil;

public final class InAppMsgFragment extends Fragment implements InAppMsgLayoutHandler.ClickListener {



    /**
     * Set by dismiss and checked first there, so the several paths that call dismiss take effect
     * only once; also written into the saved instance state.
     */
    private boolean dismissed;
    /**
     * Time of the last onResume in ms. If dismiss runs before any onResume, as from onCreate with
     * no message, this is still 0, so the elapsed time is the whole epoch time and trackDisplay is
     * true; the tracker is null then, so only the listener sees true.
     */
    private long shownAt;
    private InAppMsgState state;
    /**
     * Main-looper handler, so the display event runs on the UI thread and dismiss can cancel it
     * with removeCallbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable displayRunnable = new Runnable() {
        @Override
        public void run() {
            if(state != null && state.message != null && tracker != null) {
                tracker.track(
                        "_displayed"
                );
            }
        }
    };
    private IamEventTracker tracker;
    /**
     * Set by the owner; dismiss calls it whether or not the fragment is still attached.
     */
    public DismissListener listener;

    public InAppMsgFragment() {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The message comes from the shared display manager module, not from the fragment's
        // arguments.
        this.state = TrackerManager.getInstance().getModule(InAppMessageDisplayManager.class).currentMessage;
        if (this.state == null) {
            // With no message the fragment removes itself at once; tracker stays null, which the
            // display runnable and dismiss both check.
            dismiss(false);
        } else {
            // Tracking parameters come from the message's interactions when present, otherwise
            // null is passed.
            this.tracker = new IamEventTracker(this.state.hasInteractions ? this.state.getInteractions().getNuTrackingParams() : null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause ends the message; the later call from onStop then returns early because
        // dismissed is already set.
        this.dismiss(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.dismiss(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Delayed, so a dismissal within 500 ms cancels it and such a brief display is not tracked.
        handler.postDelayed(displayRunnable, 500);
        // Restarts the 500 ms window that dismiss uses to decide whether the display counts.
        shownAt = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no current message, onCreate has already dismissed the fragment, which shows no view.
        if (this.state == null) {
            return null;
        }
        LayoutState layoutState = new LayoutState();
        layoutState.html = this.state.hasHtml;
        layoutState.layoutType = this.state.message.getType();
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.nextuser_iam_fragment, container, false);
        View view = null;
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        InAppMsgLayoutHandler layout;
        // HTML content wins over the message type; the type only chooses among the three native
        // layouts.
        if (layoutState.html) {
            view = layoutInflater.inflate(R.layout.nextuser_iam_html_layout, null);
            layout = (InAppMsgLayoutHandler) view.findViewById(R.id.nextuser_iam_html);
        } else {
            switch (layoutState.layoutType) {
                case SKINNY:
                    view = layoutInflater.inflate(R.layout.nextuser_iam_skinny_layout, null);
                    layout = (InAppMsgLayoutHandler) view.findViewById(R.id.nextuser_iam_skinny);
                    break;
                case MODAL:
                    view = layoutInflater.inflate(R.layout.nextuser_iam_modal_layout, null);
                    layout = (InAppMsgLayoutHandler) view.findViewById(R.id.nextuser_iam_modal);
                    break;
                case FULL:
                    view = layoutInflater.inflate(R.layout.nextuser_iam_full_layout, null);
                    layout = (InAppMsgLayoutHandler) view.findViewById(R.id.nextuser_iam_full);
                    break;
                default:
                    // Any other type makes view creation fail with an InAppMessageException.
                    throw new InAppMessageException("Message type " + layoutState.layoutType + " unknown.");
            }
        }
        InAppMsgViewUtils.configure(view, true, true);
        layout.setupParent(root);
        root.addView(view);

        // The host is set before applyConfig, so the layout is configured with a state whose click
        // listener is already this fragment.
        this.state.host = this;
        layout.applyConfig(this.state);

        int timeoutMs = 0;
        // Example: auto-dismiss with timeout 0 gives 3000 ms, with 5000 gives 5000 ms; without
        // auto-dismiss timeoutMs stays 0 and no timer starts.
        if (state.message.isAutoDismiss()) {
            timeoutMs = state.message.getDismissTimeout() == 0 ? 3000 : state.message.getDismissTimeout();
        }


        if (timeoutMs != 0) {
            DismissTimer timer = new DismissTimer();
            DismissTimer.TimerCallback callback = new DismissTimer.TimerCallback() {
                @Override
                public void onTimeout() {
                    // Timeout counts as a non-click dismissal; if the message was already
                    // dismissed, dismiss returns early.
                    dismiss(false);
                }
            };
            timer.callback = callback;
            timer.runnable = new DismissTimerRunnable(timer, callback);
            timer.handler.postDelayed(timer.runnable, timeoutMs);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dismissed", dismissed);
    }

    @Override
    public void onClick(InAppMsgClickConfiguration config) {
        // Only a non-null action can open anything, but every call, even with a null config, ends
        // in a clicked dismissal.
        if( config!=null && config.getAction() != null) {
            switch (config.getAction()) {
                // URL and DEEP_LINK share one path: the value is parsed into a DeepLink with the
                // default flags, and an empty value yields no link, so nothing opens but
                // configured events are still tracked.
                case URL:
                    case DEEP_LINK:
                    DeepLink deepLink;
                    String value =  config.getValue();

                    if (!StringUtil.isEmpty(value)) {
                        Uri uri = Uri.parse(value);
                        deepLink = null;
                        if (uri != null) {
                            deepLink = new DeepLink(uri, TrackerConstants.defaultFlags);
                        }
                    } else {
                        deepLink  = null;
                    }
                    if (deepLink!=null) {
                        Context context = getActivity();
                        // Local URIs are never opened from a click.
                        if (!FileUtils.isLocalUri(deepLink.uri)) {
                            // Remote schemes flagged for in-app opening go to the SDK web view
                            // activity, which gets the address in the "url" extra plus any link
                            // extras.
                            if (deepLink.inApp && FileUtils.REMOTE_SCHEMES.contains(deepLink.uri.getScheme())) {
                                Intent intent = new Intent(context, NextUserWebViewActivity.class);
                                if (deepLink.extras != null) {
                                    intent.putExtras(deepLink.extras);
                                }
                                intent.putExtra("url", deepLink.uri.toString());
                                // CLEAR_TOP with SINGLE_TOP reuses an instance already at the top
                                // instead of stacking another.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                try {
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    // A failed start is only logged; the message is still
                                    // dismissed below.
                                    DeepLink.logger.debug("NextUserWebViewActivity not opened successfully.", e);
                                }
                            } else {
                                Intent intent = DeepLink.createIntent(context, deepLink.uri, deepLink.extras);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Checking for a resolving activity first means an unhandled link
                                // is logged instead of startActivity throwing
                                // ActivityNotFoundException.
                                if (intent.resolveActivity(context.getPackageManager()) == null) {
                                    DeepLink.logger.debug("Could not find appropriate activity to open for deep link " + deepLink.uri + ".");
                                } else {
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Configured events go to the global tracker, separately from this message's own
            // IamEventTracker.
            if (config.getTrackEvents() != null && !config.getTrackEvents().isEmpty()) {
                NextUser.getTracker().trackEvents(config.getTrackEvents());
            }
        }

        this.dismiss(true);
    }

    @Override
    public void dismiss(boolean clicked) {
        if (dismissed) {
            return;
        }

            // Example: shownAt 10000 and now 10400 gives 400, so nothing is tracked and the
            // listener gets false; at 10600 it gets true.
            boolean trackDisplay = System.currentTimeMillis() - shownAt > 500;

        dismissed = true;
        // Cancels the pending display event, so a display shorter than 500 ms never reports
        // "_displayed".
        this.handler.removeCallbacks(this.displayRunnable);
        if (this.listener != null) {
             this.listener.onDismiss(trackDisplay);
        }

        Activity activity = this.getActivity();
        // Once detached, nothing is tracked and there is no transaction to run.
        if (activity == null) {
            return;
        }

        // no tracker exists when there was no current message
        if (trackDisplay && tracker != null) {
            tracker.track(
                    "_dismissed"
            );
            // A click is reported only together with a counted dismissal.
            if (clicked) {
                tracker.track(
                        "_clicked"
                );
            }
        }


        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(0, R.animator.nextuser_iam_slide_out_animation);
        // dismiss runs from onPause and onStop, possibly after the state has been saved, where a
        // plain commit would throw IllegalStateException.
        ft.remove(this).commitAllowingStateLoss();
    }

    public interface DismissListener {
        /**
         * displayTracked is the same over-500 ms result that decides dismiss tracking.
         */
        void onDismiss(boolean displayTracked);
    }




}
