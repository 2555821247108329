/*
 * Adds an optional button bar under the content built by the parent class and hands it to
 * subclasses for placement. build runs the parent build first. setupFooter then inflates the bar
 * only when the wrapper reports a footer, and wires the first item and any second item to the
 * wrapper's click runnables. customizeFooterView is called only when the bar is non-null.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.exception.NUInAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMsgButton;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgFooterView;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgUtil;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtil;

import java.util.List;

/**
 * This layout includes a footer section that can contain 0, 1 or 2 buttons.
 */
public abstract class InAppMsgFooterLayout extends InAppMsgContentLayout {

    /**
     * Holds the bar from the last build, or null when that wrapper had no footer.
     */
    protected InAppMsgFooterView inAppMsgFooterView;

    public InAppMsgFooterLayout(Context context) {
        super(context);
    }

    public InAppMsgFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void build(InAppMsgWrapper wrapper) throws NUInAppMsgException {
        super.build(wrapper);
        inAppMsgFooterView = setupFooter(wrapper);
        if (inAppMsgFooterView != null) {
            customizeFooterView(inAppMsgFooterView, wrapper);
        }
    }

    /**
     * Configures the footer section depending on what should be displayed - 0, 1 or 2 buttons
     */
    private InAppMsgFooterView setupFooter(InAppMsgWrapper wrapper) {

        // Without a footer nothing is inflated and null is returned, which tells build to skip
        // customizeFooterView.
        if (!wrapper.isFooter()) {
            return null;
        }

        inflater.inflate(R.layout.nextuser_iam_buttons_bar, baseLayout);
        InAppMsgFooterView inAppMsgFooterView = findViewById(R.id.nextuser_iam_buttons_bar);

        List<InAppMsgButton> footerItems = wrapper.getFooterItems();

        // When isFooter is true, the item list must hold at least one entry, because index 0 is
        // read without a size check.
        inAppMsgFooterView.setupButtonOne(footerItems.get(0), InAppMsgUtil.buildClick0Runnable(wrapper));

        // Only the first two items are used; a third or later entry is never shown.
        if (footerItems.size() > 1) {
            inAppMsgFooterView.setupButtonTwo(footerItems.get(1), InAppMsgUtil.buildClick1Runnable(wrapper));
        }

        ViewUtil.enableView(inAppMsgFooterView, false);

        return inAppMsgFooterView;
    }

    /**
     * It applies the necessary customisations to {@link #inAppMsgFooterView}.
     */
    protected abstract void customizeFooterView(InAppMsgFooterView iamButtonsView, InAppMsgWrapper wrapper);
}
