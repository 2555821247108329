/*
 * Wraps one InAppMessage for layout code. The constructor checks the message once and stores
 * presence flags for each part: cover image, title, content, header, footer, dismiss and
 * interactions. The content getters read the message body live on each call. It rejects a message
 * with no body using the checked InAppMsgException, and rejects one that lacks an image and is
 * missing either title or content using an unchecked UnsupportedOperationException.
 * Click-configuration getters return null when there are no interactions, and clicks 0 and 1 fall
 * back to the default click.
 */
package com.jalrinia.android.tracker.iam.view;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.jalrinia.android.util.StringUtil;
import com.jalrinia.android.tracker.iam.exception.InAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.model.InAppMsgBody;
import com.jalrinia.android.tracker.iam.model.InAppMsgButton;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.model.InAppMsgCover;
import com.jalrinia.android.tracker.iam.model.InAppMsgInteractions;
import com.jalrinia.android.tracker.iam.model.InAppMsgText;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;

import java.util.List;

@Keep
public class InAppMsgWrapper {

    //----------------------------------------------------------------------------------------------
    // Members
    //----------------------------------------------------------------------------------------------

    private InAppMsgLayout.OnInteractListener interactListener;
    /**
     * Content getters read through this reference on every call, while the flags below are fixed
     * when the wrapper is built.
     */
    private InAppMessage message;
    /**
     * Stays null until setImgBitmap is called, since the constructor loads no image.
     */
    private Bitmap imgBitmap;

    /**
     * Each flag is set once in setupLayoutHelpers. A text part counts only when its object exists
     * and its text is not empty according to StringUtil.isEmpty.
     */
    private boolean image;
    private boolean content;
    private boolean title;
    private boolean headerText;
    private boolean dismiss;
    private boolean footer;
    private boolean interactions;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    public InAppMsgWrapper(InAppMessage message) throws InAppMsgException {
        this.message = message;
        // A null message fails with a NullPointerException at message.getBody() before any flag is
        // set.
        setupLayoutHelpers(message);
    }

    //----------------------------------------------------------------------------------------------
    // Getters & Setters
    //----------------------------------------------------------------------------------------------

    public InAppMessage getMessage() {
        return message;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public InAppMsgLayout.OnInteractListener getInteractListener() {
        return interactListener;
    }

    public void setInteractListener(InAppMsgLayout.OnInteractListener interactListener) {
        this.interactListener = interactListener;
    }

    //----------------------------------------------------------------------------------------------
    // Helpers
    //----------------------------------------------------------------------------------------------

    private void setupLayoutHelpers(InAppMessage message) throws InAppMsgException {
        InAppMsgBody body = message.getBody();
        // The body check must come first, because every flag below except dismiss and interactions
        // reads from the body.
        if (body == null) {
            throw new InAppMsgException("Invalid In app message - no body detected...");
        }
        // An image needs a cover object and a non-empty URL; a cover with an empty URL counts as
        // no image.
        image = body.getCover() != null && !StringUtil.isEmpty(body.getCover().getUrl());
        content = body.getContent() != null && !StringUtil.isEmpty(body.getContent().getText());
        title = body.getTitle() != null && !StringUtil.isEmpty(body.getTitle().getText());
        headerText = body.getHeader() != null && !StringUtil.isEmpty(body.getHeader().getText());
        dismiss = message.isShowDismiss();
        // The footer counts only when its button list is non-null and has at least one item.
        footer = body.getFooter() != null && !body.getFooter().isEmpty();
        // Only checks that an interactions object exists; no click inside it is inspected.
        interactions = message.getInteractions() != null;

        // Without an image, both content and title are required; with an image, every other part
        // is optional. For example, a message with a title and no content and no cover throws
        // UnsupportedOperationException. That exception is unchecked, so callers catching only
        // InAppMsgException will not catch it.
        if (!image) {
            if (!content || !title) {
                throw new UnsupportedOperationException("Invalid in app message configuration: " + message.toString());
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Layout helpers
    //----------------------------------------------------------------------------------------------

    public boolean isSingleImage() {
        // True for a cover image with no header text, title, content or footer. The dismiss and
        // interactions flags do not affect it.
        return isImage() && !isHeaderText() && !isContent() && !isTitle() && !isFooter();
    }

    public boolean hasBody() {
        // After validation this is always true when there is no image, since both title and
        // content are then required.
        return isContent() || isTitle();
    }

    //----------------------------------------------------------------------------------------------
    // Getters & Setters
    //----------------------------------------------------------------------------------------------

    public boolean isDismiss() {
        return dismiss;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isContent() {
        return content;
    }

    public boolean isTitle() {
        return title;
    }

    public boolean isHeaderText() {
        return headerText;
    }

    public boolean isFooter() {
        return footer;
    }

    public boolean isInteractions() {
        return interactions;
    }

    //----------------------------------------------------------------------------------------------
    // Content getters
    //----------------------------------------------------------------------------------------------

    public boolean containsHeader() {
        // A dismiss button alone makes this true even when there is no header text.
        return isHeaderText() || isDismiss();
    }

    public InAppMsgText getHeader() {
        // Returns the raw object whatever the flags say, so it may be null or hold empty text.
        // Check isHeaderText first; the other content getters below work the same way.
        return message.getBody().getHeader();
    }

    public InAppMsgText getContent() {
        return message.getBody().getContent();
    }

    public InAppMsgText getTitle() {
        return message.getBody().getTitle();
    }

    public InAppMsgCover getCover() {
        return message.getBody().getCover();
    }

    public List<InAppMsgButton> getFooterItems() {
        return message.getBody().getFooter();
    }

    public InAppMsgInteractions getInAppMsgInteractions() {
        // Returns null instead of calling into a missing interactions object.
        if (!isInteractions()) {
            return null;
        }
        return message.getInteractions();
    }

    public InAppMsgClickConfiguration getDefaultClickConfiguration() {
        if (!isInteractions()) {
            return null;
        }
        // Returns the plain click setting, which may itself be null.
        return getInAppMsgInteractions().getClick();
    }

    public InAppMsgClickConfiguration getClick0Configuration() {
        if (!isInteractions()) {
            return null;
        }
        // Falls back to the default click when click0 is unset. For example, interactions with
        // only a plain click make this and getClick1Configuration return that same click.
        if (getInAppMsgInteractions().getClick0() != null) {
            return getInAppMsgInteractions().getClick0();
        } else {
            return getDefaultClickConfiguration();
        }
    }

    public InAppMsgClickConfiguration getClick1Configuration() {
        if (!isInteractions()) {
            return null;
        }
        if (getInAppMsgInteractions().getClick1() != null) {
            return getInAppMsgInteractions().getClick1();
        } else {
            return getDefaultClickConfiguration();
        }
    }

    public InAppMsgClickConfiguration getDismissClickConfiguration() {
        if (!isInteractions()) {
            return null;
        }
        // Unlike clicks 0 and 1, dismiss has no fallback to the default click and returns null
        // when unset.
        return getInAppMsgInteractions().getDismiss();
    }

}
