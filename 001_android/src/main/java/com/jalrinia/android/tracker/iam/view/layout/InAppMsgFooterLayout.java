/*
 * Adds a button bar to the content template. After the base applyConfig has bound every other
 * part, a message with a footer gets the bar inflated into the base layout. One or two buttons are
 * wired to the first and second button handlers, and then the subclass finishes the bar in
 * bindFooter.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.exception.InAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMsgButton;
import com.jalrinia.android.tracker.iam.view.InAppMsgState;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgActionHandler;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgViewUtils;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgFooterView;

import java.util.List;

public abstract class InAppMsgFooterLayout extends InAppMsgContentLayout {

    protected InAppMsgFooterView footerView;

    public InAppMsgFooterLayout(Context context) {
        super(context);
    }

    public InAppMsgFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void applyConfig(@NonNull InAppMsgState message) throws InAppMsgException {
        super.applyConfig(message);

        InAppMsgFooterView footer = null;
        if (message.hasFooter) {
            inflater.inflate(R.layout.nextuser_iam_buttons_bar, this.baseLayout);
            footer = this.findViewById(R.id.nextuser_iam_buttons_bar);

            List<InAppMsgButton> buttons = message.message.getBody().getFooter();

            // hasFooter must mean at least one button, since an empty list throws
            // IndexOutOfBoundsException here. Buttons past the second are ignored.
            InAppMsgButton button = buttons.get(0);
            Runnable action = InAppMsgActionHandler.getFirstButtonHandler(message);
            footer.setButton(InAppMsgFooterView.ButtonSlot.FIRST, button, action);

            if (buttons.size() > 1) {
                button = buttons.get(1);
                action = InAppMsgActionHandler.getSecondButtonHandler(message);
                footer.setButton(InAppMsgFooterView.ButtonSlot.SECOND, button, action);
            }

            InAppMsgViewUtils.configureView(footer, false, false);
        }
        // Without a footer, footerView stays null and bindFooter is skipped.
        this.footerView = footer;

        if (this.footerView != null) {
            this.bindFooter(this.footerView, message);
        }
    }

    protected abstract void bindFooter(
            @NonNull InAppMsgFooterView footerView, @NonNull InAppMsgState message);
}
