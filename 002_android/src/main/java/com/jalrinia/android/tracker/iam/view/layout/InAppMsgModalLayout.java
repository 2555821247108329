/*
 * Lays out a centered card of modalWidth with its height capped at modalHeight. It holds the
 * regular header variant, an optional image, a body scroll view and the inherited footer bar,
 * chained top to bottom by BELOW rules. isImageAndFloatingFooter selects a second arrangement for
 * the header and cover methods: the image fills the card, and this view takes the image's size
 * once laid out. The footer checks hasBody and the floating flag directly.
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
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgUtil;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgViewSettings;
import com.jalrinia.android.tracker.iam.view.helper.ViewGlobalLayoutListener;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtil;

public class InAppMsgModalLayout extends InAppMsgFooterLayout {

    public InAppMsgModalLayout(Context context) {
        super(context);
    }

    @Override
    protected void setupParentMaxHeight(InAppMsgMaxHeightScrollView parent) {

        // WRAP_CONTENT width is overwritten by modalWidth below, so only the height wraps, up to
        // the modalHeight cap. With frameMargin 48 and imagePadding 8, the margins are 48 on the
        // left and 40 on the right.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(InAppMsgViewSettings.frameMargin, 0,
                InAppMsgViewSettings.frameMargin - InAppMsgViewSettings.imagePadding, 0);
        layoutParams.width = InAppMsgViewSettings.modalWidth;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        parent.setLayoutParams(layoutParams);

        parent.setMaxHeight(InAppMsgViewSettings.modalHeight);
    }

    /**
     * Leaves the base layout as inflated; InAppMsgFullLayout overrides this to size it to the
     * screen.
     */
    @Override
    protected void customizeMainLayout(RelativeLayout baseLayout, InAppMsgWrapper wrapper) {
        // Empty
    }

    /**
     * True for a single-image message. Also true for an image with no body, no header text, a
     * footer and floating buttons set. For example, an image with two floating buttons and nothing
     * else gives true; adding body text gives false unless isSingleImage holds. getMessage is read
     * only once the earlier checks pass.
     */
    protected boolean isImageAndFloatingFooter(InAppMsgWrapper wrapper) {
        return wrapper.isSingleImage() || (wrapper.isImage() && !wrapper.hasBody() && !wrapper.isHeaderText() && wrapper.isFooter()
                && wrapper.getMessage().isFloatingButtons());
    }

    @Override
    protected void customizeHeaderLayout(LinearLayout headerLayout, InAppMsgTextView headerTextView, ImageButton dismissButton, InAppMsgWrapper wrapper) {

        // In the floating case the header keeps its params and gets inner padding: smallMargin on
        // top, smallMargin plus imagePadding on the right. Otherwise the same amounts become
        // margins, with largeMargin on the left and smallMargin below.
        if (isImageAndFloatingFooter(wrapper)) {
            headerLayout.setPadding(0, InAppMsgViewSettings.smallMargin,
                    InAppMsgViewSettings.smallMargin + InAppMsgViewSettings.imagePadding, 0);
        } else {
            RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            headerParams.setMargins(InAppMsgViewSettings.largeMargin, InAppMsgViewSettings.smallMargin,
                    InAppMsgViewSettings.smallMargin + InAppMsgViewSettings.imagePadding, InAppMsgViewSettings.smallMargin);
            headerLayout.setLayoutParams(headerParams);
        }

        // The dismiss click is wired only when the inflated header holds a close button.
        if (dismissButton != null) {
            ViewUtil.setOnClickListener(dismissButton, InAppMsgUtil.buildDismissClickRunnable(wrapper));
        }
    }

    public InAppMsgModalLayout(Context context, AttributeSet attrs) {
        // Supplies the centered-layout style as the third argument of the constructor inherited
        // through InAppMsgFooterLayout.
        super(context, attrs, R.style.nextuser_iam_CenteredLayout);
    }

    @Override
    protected void customizeCoverContainer(final RoundedCornersLayout coverContainer, InAppMsgImageView imageView,
                                           final InAppMsgWrapper wrapper) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverContainer.getLayoutParams();

        // Both dimensions start as MATCH_PARENT; the non-floating branch then replaces the height.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The floating branch leaves the cover at MATCH_PARENT with no margins and no BELOW rule.
        if (isImageAndFloatingFooter(wrapper)) {

            // Once laid out, this layout takes the size of the cover container
            coverContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListener(new Runnable() {
                @Override
                public void run() {
                    // Reads this view's own params, not the cover's. The cast requires this view's
                    // parent to be a FrameLayout, and the cover's measured pixel size is copied
                    // in.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    layoutParams.width = coverContainer.getWidth();
                    layoutParams.height = coverContainer.getHeight();
                    setLayoutParams(layoutParams);
                }
            }));
        } else {

            // When headerLayout is null, no BELOW rule is added and the image is anchored to
            // nothing above it.
            if (headerLayout != null) {
                layoutParams.addRule(RelativeLayout.BELOW, getHeaderContainerId());
            }
            layoutParams.height = InAppMsgViewSettings.modalMediumViewHeight;
            // The right margin adds imagePadding to largeMargin, while setupParentMaxHeight
            // subtracts the same amount from the card's right frame margin.
            layoutParams.setMargins(InAppMsgViewSettings.largeMargin, 0,
                    InAppMsgViewSettings.largeMargin + InAppMsgViewSettings.imagePadding, InAppMsgViewSettings.largeMargin);
        }

        coverContainer.setLayoutParams(layoutParams);
        coverContainer.setCornerRadius(InAppMsgViewSettings.cornerRadius);
    }

    @Override
    protected void customizeContentView(InAppMsgScrollView iamScrollView, InAppMsgWrapper wrapper) {

        RelativeLayout.LayoutParams iamScrollViewLayoutParams = (RelativeLayout.LayoutParams) iamScrollView.getLayoutParams();

        if (wrapper.isImage()) {
            // With an image, the body is placed below the image
            iamScrollViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_image_container);
        } else {
            // With no image we have a header and our body is below the header
            iamScrollViewLayoutParams.addRule(RelativeLayout.BELOW, getHeaderContainerId());
        }

        iamScrollViewLayoutParams.setMargins(InAppMsgViewSettings.largeMargin, 0, InAppMsgViewSettings.largeMargin,
                InAppMsgViewSettings.largeMargin);

        iamScrollView.setupBetweenPadding(InAppMsgViewSettings.modalTextPadding);
        iamScrollView.setLayoutParams(iamScrollViewLayoutParams);
    }

    @Override
    protected void customizeFooterView(InAppMsgFooterView iamButtonsView, InAppMsgWrapper wrapper) {

        RelativeLayout.LayoutParams iamButtonsViewLayoutParams = (RelativeLayout.LayoutParams) iamButtonsView.getLayoutParams();

        // With a body, the buttons follow the scroll view whatever the floating flag says.
        if (wrapper.hasBody()) {
            iamButtonsViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_scroll_view);
        } else {
            // Without a body, the footer either floats over the image or sits below it
            if (inAppMsgWrapper.getMessage().isFloatingButtons()) {
                // ALIGN_BOTTOM lines the bar's bottom edge up with the image container's, so the
                // buttons overlap the lower part of the image.
                iamButtonsViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.nextuser_iam_image_container);
            } else {
                iamButtonsViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.nextuser_iam_image_container);
            }
        }

        iamButtonsViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        iamButtonsViewLayoutParams.setMargins(InAppMsgViewSettings.largeMargin, 0, InAppMsgViewSettings.largeMargin,
                InAppMsgViewSettings.largeMargin);
        iamButtonsView.setLayoutParams(iamButtonsViewLayoutParams);
    }

    /**
     * These three ids select the regular header variant; the skinny layout returns the arrow
     * variant.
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
        return R.drawable.nextuser_iam_rounded_corners_frame_background;
    }
}
