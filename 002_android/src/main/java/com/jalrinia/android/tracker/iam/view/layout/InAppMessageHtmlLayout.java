/*
 * Hosts a message's WebView inside a max-height relative layout and sizes it by the message's
 * layout type. build moves the wrapper's WebView into this layout and then applies the layout
 * params for that type. setupParent reads the wrapper stored by build, so build must run first.
 * The back key dismisses the displaying message with userInteraction false and is consumed. All
 * sizes come from the static fields of InAppMsgViewSettings.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.model.InAppMsgLayoutType;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightRelativeLayout;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgUtil;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgViewSettings;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtil;

public class InAppMessageHtmlLayout extends InAppMsgMaxHeightRelativeLayout implements InAppMsgLayout  {

    private InAppMsgWrapper wrapper;

    public InAppMessageHtmlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InAppMsgUtil.dismissDisplayingInAppMsg(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void build(InAppMsgWrapper wrapper) {

        this.wrapper = wrapper;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // A view can have only one parent, and addView throws IllegalStateException if the WebView
        // is still attached elsewhere, so it is detached first.
        if (wrapper.getWebView().getParent() != null) {
           ((ViewGroup) wrapper.getWebView().getParent()).removeView(wrapper.getWebView());
        }
        addView(wrapper.getWebView(), layoutParams);
        setupLayout(wrapper.getMessage().getType());
    }

    @Override
    public void setupParent(FrameLayout parentFrame) {

        // Only MODAL gets the dimmed grey backdrop. enableView also makes the parent frame visible
        // and clickable.
        if (wrapper.getMessage().getType().equals(InAppMsgLayoutType.MODAL)) {
            parentFrame.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nextuser_iam_background_grey_transparent_80));
            ViewUtil.enableView(parentFrame, true);
        }
    }

    private void setupLayout(InAppMsgLayoutType type) {

        final FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        switch (type){
            case SKINNY:
                // SKINNY fills the parent's width and caps the height at one sixth of the screen.
                setMaxHeight(InAppMsgViewSettings.skinnyHeight);
                setLayoutParams(layoutParams);
                break;
            case MODAL:
                // Each side margin is frameMargin minus imagePadding; for example 16 - 4 gives 12.
                // The explicit width modalWidth replaces MATCH_PARENT, and the height is capped at
                // 60% of the screen.
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(InAppMsgViewSettings.frameMargin - InAppMsgViewSettings.imagePadding, 0,
                        InAppMsgViewSettings.frameMargin - InAppMsgViewSettings.imagePadding, 0);
                layoutParams.width = InAppMsgViewSettings.modalWidth;
                setLayoutParams(layoutParams);
                setMaxHeight(InAppMsgViewSettings.modalHeight);
                break;
            case FULL:
                // FULL fills the parent but starts below the status bar. Any other type leaves the
                // current layout params as they are.
                layoutParams.setMargins(0, InAppMsgViewSettings.statusBarHeight, 0, 0);
                setLayoutParams(layoutParams);
                break;
        }
    }
}
