package com.jalrinia.android.tracker.iam.view.layout;

import android.widget.FrameLayout;

import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;

/**
 * Base layout for the in-app-message view layouts. It is responsible with setting up the parent and building the internal view of the
 * message.
 * <p>
 */
public interface InAppMsgLayout {

    /**
     * Interface used for being notified after a click triggered from the SDK.
     * <p>
     */
    interface OnInteractListener {
        /**
         * Called after a click is triggered from the layout components.
         *
         * @param clickConfig the {@link InAppMsgClickConfiguration} giving details about the executed click
         */
        void onInteract(InAppMsgClickConfiguration clickConfig);

        /**
         * Called after the message is dismissed from the SDK.
         *
         * @param userInteraction <code>true</code> if the user dismissed it by an interaction, <code>false</code> otherwise
         */
        void dismiss(boolean userInteraction);
    }

    /**
     * It prepares the layout for use by configuring its parent view.
     */
    void setupParent(FrameLayout parent);

    /**
     * It builds the layout containing the components that will constitute the in-app-message view. For each use case it is expected
     * to do any customizations that may be needed.
     * <p>
     * Also, it is expected to pass to the components any {@link Runnable} that need to be performed after clicking on various view
     * elements.
     *
     * @param inAppMsgWrapper {@link InAppMsgWrapper} instance
     */
    void build(InAppMsgWrapper inAppMsgWrapper);
}
