/*
 * Lays out a centred modal in-app message inside a parent of fixed width and capped height. The
 * message can hold a header with a close button, an optional cover image, a scroll view for the
 * text and a footer, stacked one below another with RelativeLayout rules. Each bind override
 * receives one part plus the message state. isFloatingLayout chooses between this stacked form and
 * a floating form, where the image fills the layout and the footer sits over its bottom edge. In
 * the floating form the layout resizes itself to the image once the image has been laid out. The
 * id getters select the regular close-button header, and the background getter selects the rounded
 * frame.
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
import com.jalrinia.android.tracker.iam.view.InAppMsgState;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgActionHandler;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgDimens;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgViewUtils;
import com.jalrinia.android.tracker.iam.view.util.LayoutListener;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgFooterView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;

public class InAppMsgModalLayout extends InAppMsgFooterLayout {

    public InAppMsgModalLayout(final Context context) {
        super(context);
    }

    public InAppMsgModalLayout(final Context context, final AttributeSet attrs) {
        // The two-argument constructor applies the centred-layout style. The one-argument
        // constructor does not pass it.
        super(context, attrs, R.style.nextuser_iam_CenteredLayout);
    }

    @Override
    protected void setupParentMaxHeight(final InAppMsgMaxHeightScrollView parent) {
        // The parent wraps its content, but its width is forced to MODAL_WIDTH and it is centred
        // in its FrameLayout.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right margin is CLOSE_OFFSET smaller than the left, and bindImage adds the same
        // amount to the image's right margin, so the image ends up evenly inset. For example, with
        // OUTER_MARGIN 24, CLOSE_OFFSET 8 and MARGIN 16, the left side is 24 + 16 = 40 and the
        // right side is 16 + 24 = 40.
        layoutParams.setMargins(InAppMsgDimens.OUTER_MARGIN, 0, InAppMsgDimens.OUTER_MARGIN - InAppMsgDimens.CLOSE_OFFSET, 0);
        layoutParams.width = InAppMsgDimens.MODAL_WIDTH;
        layoutParams.gravity = Gravity.CENTER;

        parent.setLayoutParams(layoutParams);
        parent.setMaxHeight(InAppMsgDimens.SCROLL_MAX_HEIGHT);
    }

    /**
     * Empty, so the modal leaves the base layout's params as inflated. The full and skinny layouts
     * override it to resize the base layout.
     */
    @Override
    protected void bindBaseLayout(final RelativeLayout relativeLayout,
                                  final InAppMsgState state) {
    }

    /**
     * Whether the image fills the whole layout: either the message is only a cover, or it is a cover
     * with floating footer buttons and neither text nor header.
     */
    protected static boolean isFloatingLayout(final InAppMsgState state) {
        return state.isCoverOnly()
                || (state.hasCover
                && !state.hasTextContent()
                && !state.hasHeader
                && state.hasFooter
                && state.message.isFloatingButtons());
    }

    @Override
    protected void bindHeader(final LinearLayout headerContainer, final InAppMsgTextView textView,
                              final ImageButton closeButton, final InAppMsgState state) {
        // In the stacked form the header is spaced with margins. Its right margin adds
        // CLOSE_OFFSET, matching the wider right inset of the image.
        if (!isFloatingLayout(state)) {
            final RelativeLayout.LayoutParams headerContainerLayoutParams =
                    (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
            headerContainerLayoutParams.setMargins(InAppMsgDimens.MARGIN, InAppMsgDimens.PADDING,
                    InAppMsgDimens.PADDING + InAppMsgDimens.CLOSE_OFFSET, InAppMsgDimens.PADDING);
            headerContainer.setLayoutParams(headerContainerLayoutParams);
        } else {
            // In the floating form the container's params are left alone. Only padding moves its
            // contents in from the top and right edges.
            headerContainer.setPadding(0, InAppMsgDimens.PADDING, InAppMsgDimens.PADDING + InAppMsgDimens.CLOSE_OFFSET, 0);
        }
        // The close button may be absent. It is wired to the close listener built from the state
        // only when it is present.
        if (closeButton != null) {
            InAppMsgViewUtils.setClickListener(closeButton, InAppMsgActionHandler.createCloseListener(state));
        }
    }

    @Override
    protected void bindImage(final RoundedCornersLayout roundedCornersLayout,
                             final InAppMsgImageView imageView,
                             final InAppMsgState state) {
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) roundedCornersLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // In the floating form the image keeps MATCH_PARENT in both directions. The listener
        // copies its measured size onto this layout's params, and the cast there requires this
        // layout to sit in a FrameLayout.
        if (isFloatingLayout(state)) {
            // Once the image is laid out, give this layout the image's size.
            roundedCornersLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new LayoutListener(new Runnable() {
                        @Override
                        public void run() {
                            final FrameLayout.LayoutParams frameLayoutParams =
                                    (FrameLayout.LayoutParams) InAppMsgModalLayout.this.getLayoutParams();
                            frameLayoutParams.width = roundedCornersLayout.getWidth();
                            frameLayoutParams.height = roundedCornersLayout.getHeight();

                            InAppMsgModalLayout.this.setLayoutParams(frameLayoutParams);
                        }
                    }));
        } else {
            // Without a header container no BELOW rule is added, so the image stays at the top.
            if (headerContainer != null) {
                layoutParams.addRule(RelativeLayout.BELOW, getHeaderContainerId());
            }
            // In the stacked form the image gets the fixed MODAL_IMAGE_HEIGHT. Its right margin is
            // widened by CLOSE_OFFSET to balance the narrower outer right margin from
            // setupParentMaxHeight.
            layoutParams.height = InAppMsgDimens.MODAL_IMAGE_HEIGHT;
            layoutParams.setMargins(InAppMsgDimens.MARGIN, 0,
                    InAppMsgDimens.MARGIN + InAppMsgDimens.CLOSE_OFFSET, InAppMsgDimens.MARGIN);
        }

        roundedCornersLayout.setLayoutParams(layoutParams);
        roundedCornersLayout.setCornerRadius(InAppMsgDimens.CORNER_RADIUS);
    }

    @Override
    protected void bindScrollView(final InAppMsgScrollView scrollView,
                                  final InAppMsgState state) {
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // The text goes under the cover image when there is one, otherwise directly under the
        // header container.
        if (state.hasCover) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_image_container);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, getHeaderContainerId());
        }
        layoutParams
                .setMargins(InAppMsgDimens.MARGIN, 0, InAppMsgDimens.MARGIN, InAppMsgDimens.MARGIN);
        scrollView.setupBetweenPadding(InAppMsgDimens.BETWEEN_PADDING);
        scrollView.setLayoutParams(layoutParams);
    }

    @Override
    protected void bindFooter(final InAppMsgFooterView footerView,
                              final InAppMsgState state) {
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        // There are three cases. The footer goes below the text when there is any. It aligns with
        // the image's bottom when the buttons float. Otherwise it goes below the image. For
        // example, a cover with floating buttons and no text gets its footer over the bottom of
        // the image.
        if (state.hasTextContent()) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_scroll_view);
        } else if (message.message.isFloatingButtons()) {
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.nextuser_iam_image_container);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_image_container);
        }
        layoutParams.width = (ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams
                .setMargins(InAppMsgDimens.MARGIN, 0, InAppMsgDimens.MARGIN, InAppMsgDimens.MARGIN);

        footerView.setLayoutParams(layoutParams);
    }

    /**
     * These resources belong to the regular close-button header. The skinny layout returns its
     * arrow counterparts instead.
     */
    @Override
    protected int getCloseButtonIdentifier() {
        return R.id.nextuser_iam_regular_close_button;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.nextuser_iam_header_close_regular;
    }

    @Override
    protected int getHeaderContainerId() {
        return R.id.nextuser_iam_header_regular_holder;
    }

    @Override
    protected int getMainLayoutBackground() {
        // The full layout overrides this with the simple frame.
        return R.drawable.nextuser_iam_rounded_corners_frame_background;
    }
}
