/*
 * Builds an in-app message view from a fixed template. applyConfig validates the message state and
 * then fills the shared parts in order: background, parent height, base layout, optional header
 * with title and close button, optional cover image, and optional scrolling title and body. After
 * each part it hands the views it found to an abstract bind hook, where subclasses finish that
 * part. Subclasses also supply the header layout, ids, background and parent height. An absent
 * part leaves its field null and skips its hook, except bindHeader, which receives null for a
 * missing title or close button.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.exception.InAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMsgAlign;
import com.jalrinia.android.tracker.iam.model.InAppMsgText;
import com.jalrinia.android.tracker.iam.view.InAppMsgState;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgActionHandler;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgViewUtils;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;
import com.jalrinia.android.util.StringUtil;

public abstract class InAppMsgContentLayout
        extends RelativeLayout
        implements InAppMsgLayoutHandler {

    /**
     * Assigned by applyConfig; each view field stays null when its part is not shown, so code
     * using them must check for null.
     */
    protected InAppMsgState message;
    protected RoundedCornersLayout imageContainer;
    protected InAppMsgScrollView scrollView;
    protected RelativeLayout baseLayout;
    protected LinearLayout headerContainer;

    /**
     * Set only by the three-argument constructor. applyConfig inflates with it whenever a header
     * or dismiss button is shown, so the one-argument constructor only works for messages without
     * either.
     */
    protected LayoutInflater inflater;

    public InAppMsgContentLayout(Context context) {
        super(context);
    }

    public InAppMsgContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.inflater =
                (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void applyConfig(@NonNull InAppMsgState message) {
        // The null checks matter despite @NonNull, because the annotation is not enforced at run
        // time. A cover flag without a bitmap is rejected before any view is touched.
        if (message == null ||
                message.message == null ||
                message.host == null) {
            throw new InAppMsgException("Incorrect iam view data");
        }

        if (message.hasCover && message.bitmap == null) {
            throw new InAppMsgException("Missing image bitmap");
        }

        this.message = message;

        Integer mainLayoutBackground = this.getMainLayoutBackground();
        String backgroundColor = this.message.message.getBackgroundColor();

        if (mainLayoutBackground != null) {
            this.setBackgroundResource(mainLayoutBackground);
        }

        InAppMsgViewUtils.applyBackground(this.getBackground(), backgroundColor,
                ContextCompat.getColor(this.getContext(), R.color.nextuser_iam_background_light));

        // The cast requires the parent to be an InAppMsgMaxHeightScrollView or null; any other
        // parent throws ClassCastException.
        this.setupParentMaxHeight((InAppMsgMaxHeightScrollView)this.getParent());

        this.baseLayout = this.findViewById(R.id.nextuser_iam_base_layout);
        this.bindBaseLayout(this.baseLayout, message);

        LinearLayout headerContainer = null;
        // The header row is inflated when there is header text or a dismiss button. A message with
        // only showDismiss still gets the container, but no title is configured.
        boolean hasHeader = message.hasHeader || message.showDismiss;
        if (hasHeader) {
            // Inflating with baseLayout as root attaches the header there, which is why the
            // container is then looked up from this view.
            this.inflater.inflate(getHeaderLayoutId(), this.baseLayout);

            headerContainer = this.findViewById(this.getHeaderContainerId());
        }

        this.headerContainer = headerContainer;
        if (this.headerContainer != null) {
            InAppMsgTextView mainHeaderText = null;
            if (message.hasHeader) {
                mainHeaderText = this.headerContainer.findViewById(R.id.nextuser_iam_main_header_text);
                InAppMsgViewUtils.configureView(mainHeaderText, true, false);
                // The header title, cover image and scrolling texts all use the same click handler
                // from getClickHandler(message).
                InAppMsgViewUtils.setClickAction(mainHeaderText, InAppMsgActionHandler.getClickHandler(message));

                mainHeaderText.setText(message.getHeader().getText());
                if (!StringUtil.isEmpty(message.getHeader().getTextColor())) {
                    mainHeaderText.setTextColor(Color.parseColor(message.getHeader().getTextColor()));
                }

                if (message.getHeader().getAlign() != null) {
                    LinearLayout headerTextContainer =
                            this.headerContainer.findViewById(R.id.nextuser_iam_main_header_text_container);

                    headerTextContainer.setGravity(InAppMsgAlign.toGravity(message.getHeader().getAlign()));
                }

                // A text size of 0 is treated as unset and falls back to the main header dimension
                // resource.
                if (message.getHeader().getTextSize() != 0) {
                    InAppMsgViewUtils.setTextSize(mainHeaderText, message.getHeader().getTextSize());
                } else {
                    InAppMsgViewUtils.setTextSizeResource(
                            getContext(), mainHeaderText, R.dimen.nextuser_iam_main_header_text_size);
                }
            }

            ImageButton closeButton = null;
            // The close button is only found and coloured with the dismiss colour here; no click
            // action is set on it in this method.
            if (message.showDismiss) {
                closeButton = this.headerContainer.findViewById(this.getCloseButtonIdentifier());
                InAppMsgViewUtils.configureView(closeButton, true, false);

                InAppMsgViewUtils.applyBackground(
                        closeButton.getBackground(),
                        message.message.getDismissColor(),
                        ContextCompat.getColor(this.getContext(), R.color.nextuser_iam_background_dark));
            }

            this.bindHeader(this.headerContainer, mainHeaderText, closeButton, message);
        }

        RoundedCornersLayout imageContainer = null;
        if (message.hasCover) {
            imageContainer = this.findViewById(R.id.nextuser_iam_image_container);
            InAppMsgViewUtils.configureView(imageContainer, true, false);
            InAppMsgViewUtils.setClickAction(imageContainer, InAppMsgActionHandler.getClickHandler(message));
        }

        this.imageContainer = imageContainer;
        if (this.imageContainer != null) {
            InAppMsgImageView imageView = this.imageContainer.findViewById(R.id.nextuser_iam_image);
            imageView.setImageBitmap(message.bitmap);
            this.bindImage(this.imageContainer, imageView, message);
        }

        InAppMsgScrollView scrollViewParent = null;
        // Title and body are bound only when they exist with non-empty text. Both view references
        // are still assigned on the scroll view, so bindScrollView may see views that were never
        // bound.
        if (message.hasTextContent()) {
            scrollViewParent = this.findViewById(R.id.nextuser_iam_scroll_view);
            InAppMsgViewUtils.configureView(scrollViewParent, false, false);
            InAppMsgText secondaryHeader = message.message.getBody().getTitle();
            InAppMsgText bodyText = message.message.getBody().getContent();
            Runnable onClick = InAppMsgActionHandler.getClickHandler(message);

            scrollViewParent.headerText =
                    scrollViewParent.findViewById(R.id.nextuser_iam_secondary_header);
            if (secondaryHeader != null && !StringUtil.isEmpty(secondaryHeader.getText())) {
                scrollViewParent.bindText(
                        scrollViewParent.headerText,
                        secondaryHeader,
                        R.dimen.nextuser_iam_secondary_header_text_size,
                        onClick);
            }

            scrollViewParent.bodyText = scrollViewParent.findViewById(R.id.nextuser_iam_text);
            if (bodyText != null && !StringUtil.isEmpty(bodyText.getText())) {
                scrollViewParent.bindText(
                        scrollViewParent.bodyText,
                        bodyText,
                        R.dimen.nextuser_iam_text_size,
                        onClick);
            }
        }

        this.scrollView = scrollViewParent;
        if (this.scrollView != null) {
            this.bindScrollView(this.scrollView, message);
        }
    }

    /**
     * Content layouts leave the parent untouched, unlike the HTML layout, which restyles it for
     * modal messages.
     */
    @Override
    public void setupParent(@NonNull FrameLayout iamParent) {

    }

    protected abstract int getCloseButtonIdentifier();

    /**
     * The value is passed to setBackgroundResource as a drawable resource id.
     */
    protected abstract int getMainLayoutBackground();

    /**
     * Receives the parent as cast in applyConfig, which is null when the layout has no parent yet.
     */
    protected abstract void setupParentMaxHeight(@Nullable InAppMsgMaxHeightScrollView parent);
    protected abstract int getHeaderLayoutId();
    protected abstract int getHeaderContainerId();
    protected abstract void bindBaseLayout(@NonNull RelativeLayout baseLayout, @NonNull InAppMsgState message);
    protected abstract void bindHeader(
            @NonNull LinearLayout headerContainer,
            @Nullable InAppMsgTextView mainHeaderText,
            @Nullable ImageButton imageButton,
            @NonNull InAppMsgState message);
    protected abstract void bindImage(
            @NonNull RoundedCornersLayout imageContainer,
            @NonNull InAppMsgImageView imageView,
            @NonNull InAppMsgState message);
    protected abstract void bindScrollView(
            @NonNull InAppMsgScrollView scrollViewParent,
            @NonNull InAppMsgState message);
}
