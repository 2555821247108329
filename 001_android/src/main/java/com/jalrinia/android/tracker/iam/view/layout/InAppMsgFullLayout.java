/*
 * Places a full-screen version of the modal in-app message in its enclosing frame, below a top
 * margin. It reuses the modal's header spacing, close-button wiring and text placement, and
 * changes where each part sits in the RelativeLayout. The header is pinned to the top and the
 * image gets a fixed height under it. The text follows the image, and the footer is pinned to the
 * bottom. In the floating case the image fills the layout and the footer sits over the image's
 * bottom edge instead.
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
import com.jalrinia.android.tracker.iam.view.util.InAppMsgDimens;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgFooterView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;

public class InAppMsgFullLayout extends InAppMsgModalLayout {

    public InAppMsgFullLayout(final Context context) {
        super(context);
    }

    public InAppMsgFullLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupParentMaxHeight(final InAppMsgMaxHeightScrollView parent) {
        // Does not call the modal version, so the parent's layout params are left as they are.
        // Only its height cap changes, and both scroll bars are hidden.
        parent.setMaxHeight(InAppMsgDimens.MAX_HEIGHT);
        parent.setVerticalScrollBarEnabled(false);
        parent.setHorizontalScrollBarEnabled(false);
        // The params are applied to this layout itself, not to the parent. It fills the enclosing
        // FrameLayout in both directions, shifted down by TOP_MARGIN.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, InAppMsgDimens.TOP_MARGIN, 0, 0);
        setLayoutParams(layoutParams);
    }

    @Override
    protected final void bindBaseLayout(final RelativeLayout relativeLayout,
                                        final InAppMsgState state) {
        final RelativeLayout.LayoutParams relativeLayoutParams =
                (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        // Subtracting the top margin makes the margin plus the base height equal MAX_HEIGHT. For
        // example, with a MAX_HEIGHT of 600 and a TOP_MARGIN of 40 the base layout is 560 tall,
        // and 40 + 560 = 600.
        relativeLayoutParams.height = InAppMsgDimens.MAX_HEIGHT - InAppMsgDimens.TOP_MARGIN;
        relativeLayoutParams.width = InAppMsgDimens.WIDTH;
        // A value of 0 turns off RelativeLayout's boolean CENTER_IN_PARENT rule, so the base
        // layout is no longer centred.
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        relativeLayout.setLayoutParams(relativeLayoutParams);
    }

    @Override
    protected final void bindHeader(final LinearLayout headerContainer, final InAppMsgTextView textView,
                                    final ImageButton closeButton, final InAppMsgState state) {
        // The modal version sets the header's margins or padding and hooks up the close listener.
        // This override then adds the top pin.
        super.bindHeader(headerContainer, textView, closeButton, state);

        final RelativeLayout.LayoutParams headerContainerLayoutParams =
                (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        // A non-zero value turns the boolean rule on, so the header sticks to the top edge.
        headerContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        headerContainer.setLayoutParams(headerContainerLayoutParams);
    }

    @Override
    protected final void bindImage(final RoundedCornersLayout roundedCornersLayout,
                                   final InAppMsgImageView imageView,
                                   final InAppMsgState state) {
        // Does not call the modal version, so no layout listener resizes this layout to the image.
        // The height is chosen here instead.
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) roundedCornersLayout.getLayoutParams();
        layoutParams.height = InAppMsgDimens.FULL_IMAGE_HEIGHT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // In the floating case the image fills the layout. Otherwise it keeps FULL_IMAGE_HEIGHT
        // below the header, with side and bottom margins.
        if (isFloatingLayout(state)) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Without a header container no BELOW rule is added, so the image stays at the top of
            // the base layout.
            if (headerContainer != null) {
                layoutParams.addRule(RelativeLayout.BELOW, getHeaderContainerId());
            }
            layoutParams
                    .setMargins(InAppMsgDimens.MARGIN, 0, InAppMsgDimens.MARGIN, InAppMsgDimens.MARGIN);
        }

        roundedCornersLayout.setLayoutParams(layoutParams);
        roundedCornersLayout.setCornerRadius(InAppMsgDimens.CORNER_RADIUS);
    }

    @Override
    protected final void bindScrollView(final InAppMsgScrollView scrollView,
                                        final InAppMsgState state) {
        // The modal version places the scroll view below the image or header and sets its padding.
        // Clearing both centring rules afterwards leaves that anchor and these margins to decide
        // its position.
        super.bindScrollView(scrollView, state);
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        layoutParams
                .setMargins(InAppMsgDimens.MARGIN, 0, InAppMsgDimens.MARGIN, InAppMsgDimens.MARGIN);

        scrollView.setLayoutParams(layoutParams);
    }

    @Override
    protected final void bindFooter(final InAppMsgFooterView footerView,
                                    final InAppMsgState state) {
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        // This uses the same test as bindImage, so the footer overlays the image only when the
        // image fills the layout.
        if (isFloatingLayout(state)) {
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.nextuser_iam_image_container);
        } else {
            // Otherwise the footer is pinned to the bottom edge, and its gravity pushes its
            // contents down as well.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            footerView.setGravity(Gravity.BOTTOM);
        }
        layoutParams.width = (ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams
                .setMargins(InAppMsgDimens.MARGIN, 0, InAppMsgDimens.MARGIN, InAppMsgDimens.MARGIN);

        footerView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getMainLayoutBackground() {
        // Uses the simple frame background instead of the modal's rounded one.
        return R.drawable.nextuser_iam_simple_frame_background;
    }
}
