/*
 * A template for native in-app message layouts. build fills a view tree that is already inflated,
 * using an InAppMsgWrapper, and hands each part to an abstract hook for type-specific styling. The
 * order is: validate, background, parent max height, base layout, optional header with title and
 * close button, optional image, then optional body. Each optional part is set up only when the
 * wrapper reports it, and its hook is skipped otherwise. Clicks on the header title, the image and
 * the body all run the wrapper's default click configuration. The view must sit inside an
 * InAppMsgMaxHeightScrollView when build is called.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.exception.NUInAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.model.InAppMsgAlign;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgImageView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgMaxHeightScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgScrollView;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgTextView;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgUtil;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtil;
import com.jalrinia.android.util.StringUtil;

public abstract class InAppMsgContentLayout extends RelativeLayout implements InAppMsgLayout {

    /**
     * Set only by the three-argument constructor; build needs it whenever the wrapper contains a
     * header.
     */
    protected LayoutInflater inflater;
    protected InAppMsgWrapper inAppMsgWrapper;
    protected RelativeLayout baseLayout;
    protected LinearLayout headerLayout;
    protected RoundedCornersLayout coverContainer;
    protected InAppMsgScrollView contentView;

    protected abstract void setupParentMaxHeight(final InAppMsgMaxHeightScrollView parent);
    protected abstract void customizeMainLayout(final RelativeLayout baseLayout, final InAppMsgWrapper inAppMsgWrapper);
    /**
     * headerTextView is null when the header has no text, and closeButton is null when dismiss is
     * off, so implementations must handle both.
     */
    protected abstract void customizeHeaderLayout(final LinearLayout header, final InAppMsgTextView headerTextView, final ImageButton closeButton, final InAppMsgWrapper inAppMsgWrapper);
    protected abstract void customizeCoverContainer(final RoundedCornersLayout coverContainer, final InAppMsgImageView imageView, final InAppMsgWrapper wrapper);
    protected abstract void customizeContentView(final InAppMsgScrollView contentView, final InAppMsgWrapper inAppMsgWrapper);

    /**
     * These supply the header layout to inflate, the container id looked up after inflation, the
     * close button id inside it, and the background resource.
     */
    protected abstract int getCloseButtonIdentifier();
    protected abstract int getHeaderLayoutId();
    protected abstract int getHeaderContainerId();
    protected abstract int getMainLayoutBackground();

    public InAppMsgContentLayout(Context context) {
        super(context);
    }

    public InAppMsgContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void build(InAppMsgWrapper inAppMsgWrapper) {

        // Validation runs first, so a bad wrapper throws NUInAppMsgException before any view state
        // changes.
        validate(inAppMsgWrapper);

        this.inAppMsgWrapper = inAppMsgWrapper;
        final InAppMessage message = inAppMsgWrapper.getMessage();

        final int bgResource = getMainLayoutBackground();
        setupBackground(bgResource, message.getBackgroundColor());

        // The cast throws if the parent is another type, and the parent is null when the view is
        // not attached.
        final InAppMsgMaxHeightScrollView parent = (InAppMsgMaxHeightScrollView) getParent();
        setupParentMaxHeight(parent);

        baseLayout = findViewById(R.id.nextuser_iam_base_layout);
        customizeMainLayout(baseLayout, inAppMsgWrapper);

        headerLayout = setupMainHeader(baseLayout, inflater, inAppMsgWrapper);
        if (headerLayout != null) {
            InAppMsgTextView headerTextView = setupMainHeaderTitle(headerLayout, inAppMsgWrapper);
            ImageButton closeButton  = setupMainHeaderCloseButton(headerLayout, inAppMsgWrapper);
            customizeHeaderLayout(headerLayout, headerTextView, closeButton, inAppMsgWrapper);
        }

        coverContainer = setupImageContainer(inAppMsgWrapper);
        if (coverContainer != null) {
            // validate has already ensured the bitmap is non-null whenever isImage is true.
            InAppMsgImageView inAppMsgImageView = coverContainer.findViewById(R.id.nextuser_iam_image);
            inAppMsgImageView.setImageBitmap(inAppMsgWrapper.getImgBitmap());

            customizeCoverContainer(coverContainer, inAppMsgImageView, inAppMsgWrapper);
        }

        contentView = setupTextContent(inAppMsgWrapper);
        if (contentView != null) {
            customizeContentView(contentView, inAppMsgWrapper);
        }
    }

    public void setupParent(FrameLayout parentFrame) {
        // do nothing
    }

    private void setupBackground(final Integer resource, final String backgroundColorStr) {

        if (resource != null) {
            setBackgroundResource(resource);
        }
        // The tint is the message's background color, or the light default when that color is
        // empty; a malformed color string throws from ViewUtil.parseColor.
        ViewUtil.setDrawableColor(getBackground(), backgroundColorStr, ContextCompat.getColor(getContext(),
                R.color.nextuser_iam_background_light));
    }

    private LinearLayout setupMainHeader(final RelativeLayout baseLayout, final LayoutInflater inflater, final InAppMsgWrapper wrapper) {

        if (! wrapper.containsHeader()) {
            return null;
        }

        // Inflating with a root attaches the header to baseLayout, and its container is then found
        // from this view by id.
        inflater.inflate(getHeaderLayoutId(), baseLayout);
        return findViewById(getHeaderContainerId());
    }

    private InAppMsgTextView setupMainHeaderTitle(final LinearLayout headerLayout, final InAppMsgWrapper wrapper) {

        if (! wrapper.isHeaderText()) {
            return null;
        }

        InAppMsgTextView headerTextView = headerLayout.findViewById(R.id.nextuser_iam_main_header_text);
        ViewUtil.enableView(headerTextView, true);
        ViewUtil.setOnClickListener(headerTextView, InAppMsgUtil.buildDefaultClickRunnable(wrapper));

        headerTextView.setText(wrapper.getHeader().getText());

        if (! StringUtil.isEmpty(wrapper.getHeader().getTextColor())) {
            // Color.parseColor is called directly here, so a malformed color throws
            // IllegalArgumentException, not NUUncheckedException.
            headerTextView.setTextColor(Color.parseColor(wrapper.getHeader().getTextColor()));
        }

        if (wrapper.getHeader().getAlign() != null) {
            LinearLayout mainHeaderTextContainer = headerLayout.findViewById(R.id.nextuser_iam_main_header_text_container);
            mainHeaderTextContainer.setGravity(InAppMsgAlign.toGravity(wrapper.getHeader().getAlign()));
        }

        // A size of 0 means unset. For example, 18 is applied as 18 sp, while 0 falls back to the
        // dimension resource, read in pixels.
        if (wrapper.getHeader().getTextSize() != 0) {
            ViewUtil.setTextSizeFromSp(headerTextView, wrapper.getHeader().getTextSize());
        } else {
            ViewUtil.setTextSizeFromDimension(getContext(), headerTextView, R.dimen.nextuser_iam_main_header_text_size);
        }

        return headerTextView;
    }

    /**
     * Only shows and tints the button, with the dark default color; no click listener is attached
     * in this class.
     */
    protected ImageButton setupMainHeaderCloseButton(final LinearLayout headerLayout, final InAppMsgWrapper wrapper) {

        if (! wrapper.isDismiss()) {
            return null;
        }

        ImageButton imageButton = headerLayout.findViewById(getCloseButtonIdentifier());
        ViewUtil.enableView(imageButton, true);
        ViewUtil.setDrawableColor(imageButton.getBackground(), wrapper.getMessage().getDismissColor(),
                ContextCompat.getColor(getContext(), R.color.nextuser_iam_background_dark));

        return imageButton;
    }

    private InAppMsgScrollView setupTextContent(final InAppMsgWrapper wrapper)
    {
        if (! wrapper.hasBody()) {
            return null;
        }

        final InAppMsgScrollView inAppMsgScrollView = findViewById(R.id.nextuser_iam_scroll_view);
        // The scroll view is shown but not made clickable itself. setupContent receives the
        // default click Runnable together with the title and the content.
        ViewUtil.enableView(inAppMsgScrollView, false);
        inAppMsgScrollView.setupContent(wrapper.getTitle(), wrapper.getContent(), InAppMsgUtil.buildDefaultClickRunnable(wrapper));

        return inAppMsgScrollView;
    }

    private RoundedCornersLayout setupImageContainer(final InAppMsgWrapper wrapper) {

        if (! wrapper.isImage()) {
            return null;
        }

        RoundedCornersLayout imageContainer = findViewById(R.id.nextuser_iam_image_container);
        ViewUtil.enableView(imageContainer, true);
        // The whole image container, not only the image, runs the default click.
        ViewUtil.setOnClickListener(imageContainer, InAppMsgUtil.buildDefaultClickRunnable(wrapper));

        return imageContainer;
    }

    private void validate(final InAppMsgWrapper wrapper) {

        // The listener is required because every click Runnable built later goes through
        // buildClickRunnable, which throws without one.
        if (wrapper == null || wrapper.getMessage() == null || wrapper.getInteractListener() == null) {
            throw new NUInAppMsgException("Incorrect iam view data");
        }

        if (wrapper.isImage() && wrapper.getImgBitmap() == null) {
            throw new NUInAppMsgException("Missing image bitmap");
        }
    }
}
