/*
 * Lays out a single-row in-app message of height SKINNY_HEIGHT, placed by a gravity derived from
 * the message's position. The row holds a small image on the left, text in a scroll view, and an
 * arrow holder on the right that closes the message when tapped. When there is a cover but no
 * text, the image fills the whole row instead. Each bind override sets the RelativeLayout params
 * of one part. The scroll view is anchored between the image container and the arrow holder, so
 * the text takes the space left between them.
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
import com.jalrinia.android.tracker.iam.view.InAppMsgState;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgActionHandler;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgDimens;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgViewUtils;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;

public class InAppMsgSkinnyLayout extends InAppMsgContentLayout {

    public InAppMsgSkinnyLayout(final Context context) {
        super(context);
    }

    @Override
    protected void setupParentMaxHeight(final InAppMsgMaxHeightScrollView parent) {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The message's position becomes the frame gravity. Only a gravity of exactly Gravity.TOP
        // gets the TOP_OFFSET top margin; any other gravity gets none.
        layoutParams.gravity = InAppMsgAlign.toGravity(message.message.getPosition());
        final int topMargin =
                layoutParams.gravity == Gravity.TOP ? InAppMsgDimens.TOP_OFFSET : 0;
        layoutParams.setMargins(0, topMargin, 0, 0);

        parent.setLayoutParams(layoutParams);
        parent.setMaxHeight(InAppMsgDimens.SKINNY_HEIGHT);
    }

    public InAppMsgSkinnyLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.style.nextuser_iam_CenteredLayout);
    }

    @Override
    protected final void bindBaseLayout(final RelativeLayout relativeLayout,
                                        final InAppMsgState state) {
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // The row spans the full width at the fixed SKINNY_HEIGHT unless it is narrowed below.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = InAppMsgDimens.SKINNY_HEIGHT;

        // HTML messages skip both adjustments. A cover-only message makes the whole row a cover
        // click target and narrows it to WIDTH, while any other content gets PADDING on all four
        // sides.
        if (!state.hasHtml) {
            if (state.isCoverOnly()) {
                InAppMsgViewUtils.setClickListener(relativeLayout, InAppMsgActionHandler.createCoverListener(state));
                layoutParams.width = InAppMsgDimens.WIDTH;
            } else {
                relativeLayout.setPadding(InAppMsgDimens.PADDING, InAppMsgDimens.PADDING,
                        InAppMsgDimens.PADDING, InAppMsgDimens.PADDING);
            }
        }
        relativeLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected final void bindHeader(final LinearLayout headerContainer,
                                    final InAppMsgTextView textView,
                                    final ImageButton closeButton,
                                    final InAppMsgState state) {
        // The header text is never shown in this layout, so only the arrow holder remains visible
        // in the header.
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        // When a dismiss control is shown, the holder is pinned to the right edge, which is also
        // where bindScrollView's LEFT_OF rule ends the text.
        if (state.showDismiss) {
            final RelativeLayout.LayoutParams headerContainerLayoutParams =
                    (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
            headerContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            headerContainer.setLayoutParams(headerContainerLayoutParams);
        }

        if (closeButton != null) {
            // The button itself is made unclickable. The click goes to the holder found by the
            // same id that getHeaderContainerId returns, so tapping anywhere on the holder closes
            // the message.
            InAppMsgViewUtils.setClickable(closeButton, false, false);

            final LinearLayout arrowContainer =
                    (LinearLayout) findViewById(R.id.nextuser_iam_header_arrow_holder);
            InAppMsgViewUtils.setClickable(arrowContainer, true, false);
            InAppMsgViewUtils.setClickListener(arrowContainer, InAppMsgActionHandler.createCloseListener(state));
        }
    }

    /**
     * These are the arrow counterparts of the modal's ids. bindHeader and bindScrollView both rely
     * on the holder id.
     */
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
    protected final void bindImage(final RoundedCornersLayout roundedCornersLayout,
                                   final InAppMsgImageView imageView,
                                   final InAppMsgState state) {
        // By default the image is a SKINNY_IMAGE_WIDTH by SKINNY_IMAGE_HEIGHT thumbnail with both
        // centring rules on.
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) roundedCornersLayout.getLayoutParams();
        layoutParams.width = InAppMsgDimens.SKINNY_IMAGE_WIDTH;
        layoutParams.height = InAppMsgDimens.SKINNY_IMAGE_HEIGHT;

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        // A cover with no text fills the whole row, and FIT_XY stretches the image to the row
        // without keeping its aspect ratio. Otherwise the thumbnail is pushed to the left edge,
        // with PADDING between it and the text.
        if (state.hasCover && !state.hasTextContent()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            layoutParams.setMargins(0, 0, InAppMsgDimens.PADDING, 0);
        }
        roundedCornersLayout.setLayoutParams(layoutParams);
        roundedCornersLayout.setCornerRadius(InAppMsgDimens.SKINNY_CORNER_RADIUS);
    }

    @Override
    protected final void bindScrollView(final InAppMsgScrollView scrollView,
                                        final InAppMsgState state) {
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The text is centred, then bounded on the right by the arrow holder. When there is a
        // cover it is also bounded on the left by the image container, so it fills the gap between
        // them.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        layoutParams.addRule(RelativeLayout.LEFT_OF, getHeaderContainerId());
        layoutParams.setMargins(0, 0, InAppMsgDimens.PADDING, 0);
        if (state.hasCover) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.nextuser_iam_image_container);
        }
        scrollView.setupBetweenPadding(InAppMsgDimens.BETWEEN_PADDING);
        scrollView.setLayoutParams(layoutParams);
        // The vertical scroll bar is hidden, so the fixed-height row never shows one even when the
        // text overflows.
        scrollView.setVerticalScrollBarEnabled(false);
    }
}
