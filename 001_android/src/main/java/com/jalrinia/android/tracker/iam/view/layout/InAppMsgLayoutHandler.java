package com.jalrinia.android.tracker.iam.view.layout;

import android.widget.FrameLayout;

import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.view.InAppMsgState;

/**
 * Sets up a message layout in its parent and applies a message state to it.
 */
public interface InAppMsgLayoutHandler  {

    void setupParent(final FrameLayout view);

    void applyConfig(final InAppMsgState state);

    interface ClickListener {

        void onClick(final InAppMsgClickConfiguration config);

        /**
         * Dismisses the message. clicked says whether a click led to it.
         */
        void dismiss(boolean clicked);
    }
}
