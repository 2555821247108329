/*
 * Builds Runnables that pass a click configuration from an InAppMsgWrapper to that wrapper's
 * interaction listener, and sends interact and dismiss calls to whichever message the display
 * manager reports as pending. The four named build methods each take one configuration from the
 * wrapper and delegate to buildClickRunnable. That method checks the listener when the Runnable is
 * built, not when it runs. The two static actions look up the pending message on every call and
 * call its listener only when both the message and the listener are non-null. They log any
 * exception at debug level instead of letting it propagate.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import com.jalrinia.android.tracker.core.NUInAppMsgDisplayManager;
import com.jalrinia.android.tracker.core.NUManagerFactory;
import com.jalrinia.android.tracker.iam.exception.NUInAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to build actions
 */
public class InAppMsgUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(InAppMsgUtil.class);

    public static Runnable buildDefaultClickRunnable(
            final InAppMsgWrapper wrapper) {
        return buildClickRunnable(wrapper.getDefaultClickConfiguration(),
                wrapper.getInteractListener());
    }

    public static Runnable buildClick0Runnable(
            final InAppMsgWrapper wrapper) {
        return buildClickRunnable(wrapper.getClick0Configuration(),
                wrapper.getInteractListener());
    }

    public static Runnable buildClick1Runnable(
            final InAppMsgWrapper wrapper) {
        return buildClickRunnable(wrapper.getClick1Configuration(),
                wrapper.getInteractListener());
    }

    public static Runnable buildDismissClickRunnable(final InAppMsgWrapper wrapper) {
        return buildClickRunnable(wrapper.getDismissClickConfiguration(),
                wrapper.getInteractListener());
    }

    /**
     * Use to build any other click events
     */
    public static Runnable buildClickRunnable(final InAppMsgClickConfiguration clickConfiguration,
                                              final InAppMsgLayout.OnInteractListener listener) {

        if (listener == null) {
            throw new NUInAppMsgException("Please provide an interaction listener... ");
        }

        // The configuration is captured as given, null included, and passed unchanged to
        // onInteract each time the Runnable runs.
        return new Runnable() {
            public void run () {
                listener.onInteract(clickConfiguration);
            }
        };
    }

    /**
     * To be used while the in app message is being displayed
     *
     * @param configuration
     */
    public static void interactWithDisplayingInAppMsg(final InAppMsgClickConfiguration configuration) {

        try {
            // The lookup happens at call time, so the call acts on whatever message is pending
            // now, not one captured earlier.
            InAppMsgWrapper iam = NUManagerFactory.getManager(NUInAppMsgDisplayManager.class).getPendingInAppMsg();

            if (iam != null && iam.getInteractListener() != null) {
                iam.getInteractListener().onInteract(configuration);
            }
        } catch (Exception e) {
            // Exceptions from the manager lookup or from the listener are swallowed here, so
            // callers such as click handlers never see them.
            LOGGER.debug(e.getMessage(), e);
        }
    }

    /**
     * Dismiss current displaying in-app message
     * @param userInteraction - If user interacted with view
     */
    public static void dismissDisplayingInAppMsg(boolean userInteraction) {

        try {
            InAppMsgWrapper iam = NUManagerFactory.getManager(NUInAppMsgDisplayManager.class).getPendingInAppMsg();

            if (iam != null && iam.getInteractListener() != null) {
                // userInteraction is passed through as is; the back-key handler in
                // InAppMessageHtmlLayout passes false.
                iam.getInteractListener().dismiss(userInteraction);
            }
        } catch (Exception e) {
            LOGGER.debug(e.getMessage(), e);
        }
    }
}
