/*
 * Lays out a thin full-width banner with no footer. It holds an optional small image on the left,
 * a body scroll view in the middle and an arrow-style dismiss holder on the right. The banner's
 * vertical position is a gravity derived from the message position. When the message is an image
 * without a body, the image stretches over the whole banner. A single-image banner becomes one
 * click target.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.model.InAppMsgAlign;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgUtil;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgViewSettings;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtil;

public class InAppMsgSkinnyLayout extends InAppMsgContentLayout {

    public InAppMsgSkinnyLayout(Context context) {
        super(context);
    }

    @Override
    protected void setupParentMaxHeight(InAppMsgMaxHeightScrollView parent) {

        // The banner spans the width and takes the gravity that InAppMsgAlign.toGravity maps from
        // the message position.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int gravity = InAppMsgAlign.toGravity(inAppMsgWrapper.getMessage().getPosition());
        layoutParams.gravity = gravity;
        // The top offset applies only when the gravity equals Gravity.TOP exactly. Any other
        // value, including TOP combined with other flags, gets no margin.
        layoutParams.setMargins(0, gravity == Gravity.TOP ? InAppMsgViewSettings.skinnyTopMarginTop : 0, 0, 0);
        parent.setLayoutParams(layoutParams);

        parent.setMaxHeight(InAppMsgViewSettings.skinnyHeight);
    }

    public InAppMsgSkinnyLayout(Context context, AttributeSet attrs) {
        // Passes the centered-layout style as the third constructor argument, as the modal layout
        // does.
        super(context, attrs, R.style.nextuser_iam_CenteredLayout);
    }

    @Override
    protected void customizeMainLayout(RelativeLayout baseLayout, InAppMsgWrapper wrapper) {

        RelativeLayout.LayoutParams baseLayoutLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        baseLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        baseLayoutLayoutParams.height = InAppMsgViewSettings.skinnyHeight;

        // HTML messages keep only the size set above, with no padding and no whole-banner click.
        if (!wrapper.isHtml()) {

            if (wrapper.isSingleImage()) {
                // For a single image, the whole base layout triggers the default click, and its
                // width is fixed to the screen width instead of MATCH_PARENT.
                ViewUtil.setOnClickListener(baseLayout, InAppMsgUtil.buildDefaultClickRunnable(wrapper));
                baseLayoutLayoutParams.width = InAppMsgViewSettings.screenWidth;
            } else {
                baseLayout.setPadding(InAppMsgViewSettings.smallMargin, InAppMsgViewSettings.smallMargin,
                        InAppMsgViewSettings.smallMargin, InAppMsgViewSettings.smallMargin);
            }
        }

        baseLayout.setLayoutParams(baseLayoutLayoutParams);
    }

    @Override
    protected void customizeHeaderLayout(LinearLayout headerLayout, InAppMsgTextView headerTextView, ImageButton dismissButton, InAppMsgWrapper wrapper) {

        if (headerTextView != null) {
            // GONE removes the header text from layout entirely, so the header holds only the
            // arrow.
            headerTextView.setVisibility(View.GONE);
        }

        // The header is pinned to the right edge only when dismiss is enabled.
        if (wrapper.isDismiss()) {
            RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            headerLayout.setLayoutParams(headerLayoutParams);
        }

        if (dismissButton != null) {
            ViewUtil.enableView(dismissButton, false);
            // The whole holder of the dismiss button takes its clicks instead of the button itself
            LinearLayout dismissButtonHolder = findViewById(R.id.nextuser_iam_header_arrow_holder);
            // This holder has the id that getHeaderContainerId returns, the same view the scroll
            // view is kept LEFT_OF in customizeContentView.
            ViewUtil.enableView(dismissButtonHolder, true);
            ViewUtil.setOnClickListener(dismissButtonHolder, InAppMsgUtil.buildDismissClickRunnable(wrapper));
        }
    }

    @Override
    protected int getCloseButtonIdentifier() {
        return R.id.nextuser_iam_arrow_close_button;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.nextuser_iam_header_close_arrow;
    }

    @Override
    protected int getHeaderContainerId() {
        return R.id.nextuser_iam_header_arrow_holder;
    }

    @Override
    protected int getMainLayoutBackground() {
        return R.drawable.nextuser_iam_simple_frame_background;
    }

    @Override
    protected void customizeCoverContainer(RoundedCornersLayout coverContainer, InAppMsgImageView imageView, InAppMsgWrapper wrapper) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();
        // The default is a small thumbnail, skinnySmallImgWidth wide and skinnyViewHeight tall,
        // centered in the banner.
        layoutParams.width = InAppMsgViewSettings.skinnySmallImgWidth;
        layoutParams.height = InAppMsgViewSettings.skinnyViewHeight;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);

        // An image with no body is stretched with FIT_XY over the whole banner, so its aspect
        // ratio is not kept. Otherwise the thumbnail moves to the left edge with a small gap
        // before the text.
        if (wrapper.isImage() && !wrapper.hasBody()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            layoutParams.setMargins(0, 0, InAppMsgViewSettings.smallMargin, 0);
        }

        coverContainer.setLayoutParams(layoutParams);
        // Uses the small corner radius, where the modal layouts use cornerRadius.
        coverContainer.setCornerRadius(InAppMsgViewSettings.cornerRadiusSmall);
    }

    @Override
    protected void customizeContentView(InAppMsgScrollView iamScrollView, InAppMsgWrapper wrapper) {

        RelativeLayout.LayoutParams iamScrollViewLayoutParams = (RelativeLayout.LayoutParams) iamScrollView.getLayoutParams();

        // The scroll view sits between the arrow holder on its right and, when there is an image,
        // the image container on its left, centered in the space between.
        iamScrollViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        iamScrollViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        iamScrollViewLayoutParams.addRule(RelativeLayout.LEFT_OF, getHeaderContainerId());
        iamScrollViewLayoutParams.setMargins(0, 0, InAppMsgViewSettings.smallMargin, 0);

        if (wrapper.isImage()) {
            iamScrollViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.nextuser_iam_image_container);
        }
        iamScrollView.setupBetweenPadding(InAppMsgViewSettings.modalTextPadding);
        iamScrollView.setLayoutParams(iamScrollViewLayoutParams);
        // The vertical scroll bar is hidden inside the short banner.
        iamScrollView.setVerticalScrollBarEnabled(false);
    }
}
