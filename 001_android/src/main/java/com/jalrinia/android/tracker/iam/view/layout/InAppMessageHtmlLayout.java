/*
 * Hosts the prepared web view of an HTML in-app message and sizes itself by message type.
 * applyConfig must run first: it stores the message, moves the web view under this layout and sets
 * layout parameters. setupParent later reads that stored message to restyle the parent behind
 * modal messages. The back key dismisses the message instead of reaching the parent.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.model.InAppMsgLayoutType;
import com.jalrinia.android.tracker.iam.view.InAppMsgState;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgActionHandler;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgDimens;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgViewUtils;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightRelativeLayout;

public class InAppMessageHtmlLayout extends InAppMsgMaxHeightRelativeLayout implements InAppMsgLayoutHandler {

    private InAppMsgState message;

    public InAppMessageHtmlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps it from propagating. This dismissal passes false, whereas
        // the link handlers in the web view client pass true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InAppMsgActionHandler.handleDismiss(false);
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }

    @Override
    public final void applyConfig(@NonNull InAppMsgState message) {
        this.message = message;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // Detach the web view from the parent of a previous bind
        if (this.message.webView.getParent() != null) {
            ((ViewGroup) this.message.webView.getParent()).removeView(this.message.webView);
        }

        // message.webView must already be set, as onPageFinished in the web view client does; a
        // null web view fails above on getParent.
        this.addView(this.message.webView, params);
        this.setupLayout(this.message.message.getType());
    }

    @Override
    public void setupParent(@NonNull FrameLayout iamParent) {
        // Only MODAL changes the parent, giving it the grey transparent background colour and
        // running configureView on it. Other types leave the parent untouched.
        if (this.message.message.getType().equals(InAppMsgLayoutType.MODAL)) {
            iamParent.setBackgroundColor(ContextCompat.getColor(
                    this.getContext(), R.color.nextuser_iam_background_grey_transparent_80));
            InAppMsgViewUtils.configureView(iamParent, true, false);
        }
    }

    private void setupLayout(@NonNull InAppMsgLayoutType type) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // SKINNY caps the height, and MODAL centres a fixed width with side margins of
        // MODAL_BASE_MARGIN minus MODAL_MARGIN_INSET and caps the height. FULL only adds a top
        // margin and keeps full width and height. Any other type keeps the layout params it
        // already had.
        switch (type) {
            case SKINNY:
                this.setMaxHeight(InAppMsgDimens.SKINNY_MAX_HEIGHT);
                this.setLayoutParams(params);
                break;
            case MODAL:
                params.gravity = Gravity.CENTER;
                params.setMargins(
                        InAppMsgDimens.MODAL_BASE_MARGIN - InAppMsgDimens.MODAL_MARGIN_INSET,
                        0,
                        InAppMsgDimens.MODAL_BASE_MARGIN - InAppMsgDimens.MODAL_MARGIN_INSET,
                        0);
                params.width = InAppMsgDimens.MODAL_WIDTH;
                this.setLayoutParams(params);
                this.setMaxHeight(InAppMsgDimens.MODAL_MAX_HEIGHT);
                break;
            case FULL:
                params.setMargins(0, InAppMsgDimens.FULL_TOP_MARGIN, 0, 0);
                this.setLayoutParams(params);
                break;
            default:
                // Do nothing
                break;
        }
    }
}
