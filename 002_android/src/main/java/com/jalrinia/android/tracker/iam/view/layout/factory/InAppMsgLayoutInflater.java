/*
 * Inflates the layout resource chosen by an InAppMsgConfig, attaches the inflated container to a
 * given parent, and returns the InAppMsgLayout view found inside it. The HTML flag is checked
 * first, so when it is set the layout type is never read. Otherwise the type selects the skinny,
 * modal or full resource, and any other type throws before anything is added to the parent.
 */
package com.jalrinia.android.tracker.iam.view.layout.factory;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.exception.NUInAppMsgException;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtil;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;

public class InAppMsgLayoutInflater {

    public static InAppMsgLayout inflate(final InAppMsgConfig config, final Activity activity, final FrameLayout parentView) {
        final LayoutInflater layoutInflater = activity.getLayoutInflater();

        View container;
        InAppMsgLayout inAppMsgLayout;

        if(config.isHtml()) {
            // Inflated with a null root, so no parent layout params are applied here; the view is
            // attached to the parent further down.
            container = layoutInflater.inflate(R.layout.nextuser_iam_html_layout, null);
            inAppMsgLayout = container.findViewById(R.id.nextuser_iam_html);
        } else {
            switch (config.getType()) {
                case SKINNY:
                    container = layoutInflater.inflate(R.layout.nextuser_iam_skinny_layout, null);
                    inAppMsgLayout = container.findViewById(R.id.nextuser_iam_skinny);
                    break;
                case MODAL:
                    container = layoutInflater.inflate(R.layout.nextuser_iam_modal_layout, null);
                    inAppMsgLayout = container.findViewById(R.id.nextuser_iam_modal);
                    break;
                case FULL:
                    container = layoutInflater.inflate(R.layout.nextuser_iam_full_layout, null);
                    inAppMsgLayout = container.findViewById(R.id.nextuser_iam_full);
                    break;
                default:
                    // A null type never reaches this branch, because a switch on a null enum
                    // throws NullPointerException first.
                    throw new NUInAppMsgException("Message type " + config.getType() + " unknown.");
            }
        }

        ViewUtil.enableView(container, true, true);
        parentView.addView(container);

        // The returned view sits inside the container that was just added, so it is already in the
        // hierarchy; findViewById gives null if the inflated layout lacks the expected id.
        return inAppMsgLayout;

    }

}
