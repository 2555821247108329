/*
 * Stretches the modal message to fill the screen below the status bar. Header and content
 * placement reuse the modal rules through super calls, then add to them. Cover, footer and
 * main-layout rules are replaced. The image becomes a fixed-height band under the header, or fills
 * the whole view when the message is an image with floating buttons. The footer is pinned to the
 * bottom of the base layout or laid over the image's bottom edge.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgFooterView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgViewSettings;

public class InAppMsgFullLayout extends InAppMsgModalLayout {

    public InAppMsgFullLayout(Context context) {
        super(context);
    }

    public InAppMsgFullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the modal version, these params go on this view itself: it matches its parent and is
     * offset down by statusBarHeight. The scroll parent is only capped at the screen height with
     * its scroll bars hidden.
     */
    @Override
    protected void setupParentMaxHeight(InAppMsgMaxHeightScrollView parent) {

        parent.setMaxHeight(InAppMsgViewSettings.screenHeight);
        parent.setVerticalScrollBarEnabled(false);
        parent.setHorizontalScrollBarEnabled(false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, InAppMsgViewSettings.statusBarHeight, 0, 0);
        setLayoutParams(layoutParams);
    }

    @Override
    protected void customizeMainLayout(RelativeLayout baseLayout, InAppMsgWrapper wrapper) {

        RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // With a 1920 px screen and a 72 px status bar, the base layout is 1848 px tall, which
        // equals the space left by the top margin set in setupParentMaxHeight.
        baseLayoutParams.height = InAppMsgViewSettings.screenHeight - InAppMsgViewSettings.statusBarHeight;
        baseLayoutParams.width = InAppMsgViewSettings.screenWidth;
        // An anchor of 0 clears the CENTER_IN_PARENT rule, so the screen-sized base layout is no
        // longer centered.
        baseLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        baseLayout.setLayoutParams(baseLayoutParams);
    }

    @Override
    protected void customizeHeaderLayout(LinearLayout headerLayout, InAppMsgTextView headerTextView, ImageButton dismissButton, InAppMsgWrapper wrapper) {

        super.customizeHeaderLayout(headerLayout, headerTextView, dismissButton, wrapper);

        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // After the modal margins and dismiss click are applied, the header is pinned to the top
        // of the base layout.
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        headerLayout.setLayoutParams(headerParams);
    }

    @Override
    protected void customizeCoverContainer(RoundedCornersLayout coverContainer, InAppMsgImageView imageView, InAppMsgWrapper wrapper) {
        // Does not call the modal version, so the global-layout listener that resizes the modal
        // view to the image is never installed here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();
        layoutParams.height = InAppMsgViewSettings.fullSmallImageHeight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // An image with floating buttons takes the full height. Every other case keeps the
        // fullSmallImageHeight band below the header, with large side and bottom margins.
        if (isImageAndFloatingFooter(wrapper)) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {

            if (headerLayout != null) {
                layoutParams.addRule(RelativeLayout.BELOW, getHeaderContainerId());
            }
            layoutParams.setMargins(InAppMsgViewSettings.largeMargin, 0, InAppMsgViewSettings.largeMargin,
                    InAppMsgViewSettings.largeMargin);
        }

        coverContainer.setLayoutParams(layoutParams);
        coverContainer.setCornerRadius(InAppMsgViewSettings.cornerRadius);
    }

    @Override
    protected void customizeContentView(InAppMsgScrollView iamScrollView, InAppMsgWrapper wrapper) {

        super.customizeContentView(iamScrollView, wrapper);
        RelativeLayout.LayoutParams iamScrollViewLayoutParams = (RelativeLayout.LayoutParams) iamScrollView.getLayoutParams();

        // The modal rules have already placed the scroll view below the image or header; these
        // lines clear both centering rules and set the large side and bottom margins.
        iamScrollViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        iamScrollViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        iamScrollViewLayoutParams.setMargins(InAppMsgViewSettings.largeMargin, 0, InAppMsgViewSettings.largeMargin,
                InAppMsgViewSettings.largeMargin);
        iamScrollView.setLayoutParams(iamScrollViewLayoutParams);
    }

    @Override
    protected void customizeFooterView(InAppMsgFooterView iamButtonsView, InAppMsgWrapper wrapper) {

        // Replaces the modal footer rules entirely instead of building on them.
        RelativeLayout.LayoutParams iamButtonsViewLayoutParams = (RelativeLayout.LayoutParams) iamButtonsView.getLayoutParams();

        if (isImageAndFloatingFooter(wrapper)) {
            // Floating footer is going to be placed over the image at the bottom
            iamButtonsViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.nextuser_iam_image_container);
        } else {

            // The footer will be placed at the bottom
            iamButtonsViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            iamButtonsView.setGravity(Gravity.BOTTOM);
        }

        // In both cases the bar spans the width, inset by the large margin on the left, right and
        // bottom.
        iamButtonsViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        iamButtonsViewLayoutParams.setMargins(InAppMsgViewSettings.largeMargin, 0, InAppMsgViewSettings.largeMargin,
                InAppMsgViewSettings.largeMargin);
        iamButtonsView.setLayoutParams(iamButtonsViewLayoutParams);
    }

    @Override
    protected int getMainLayoutBackground() {
        // A flat frame background, in place of the modal's rounded-corner frame.
        return R.drawable.nextuser_iam_simple_frame_background;
    }
}
