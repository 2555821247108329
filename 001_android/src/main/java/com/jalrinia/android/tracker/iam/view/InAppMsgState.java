/*
 * Turns one InAppMessage into flags that tell layouts which parts exist, and carries the mutable
 * display data shared by the loader, the layout and the fragment: web view, load state, bitmap and
 * click host. The constructor checks the body and computes each flag once. The accessors return a
 * part only when its flag is set, so callers get null instead of an empty part.
 */
package com.jalrinia.android.tracker.iam.view;

import android.graphics.Bitmap;

import com.jalrinia.android.tracker.iam.exception.InAppMessageException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.model.InAppMsgBody;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.model.InAppMsgContentHtml;
import com.jalrinia.android.tracker.iam.model.InAppMsgInteractions;
import com.jalrinia.android.tracker.iam.model.InAppMsgText;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgWebView;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayoutHandler;
import com.jalrinia.android.util.StringUtil;

public final class InAppMsgState {
    private boolean hasTitle;
    public InAppMessage message;
    public boolean hasCover;
    public boolean hasHtml;
    private boolean hasContent;
    public InAppMsgLayoutHandler.ClickListener host;
    public InAppMsgWebView webView;
    /**
     * Starts unprepared; nothing in this class changes it.
     */
    public LoadState loadState = LoadState.UNPREPARED;
    public Bitmap bitmap;
    public boolean prepared;
    public boolean hasHeader;
    public boolean showDismiss;
    public boolean hasFooter;
    public boolean hasInteractions;

    /**
     * message must be non-null, since getBody is called on it; a missing body fails with
     * InAppMessageException.
     */
    public InAppMsgState(InAppMessage message) throws InAppMessageException {
        this.message = message;

        InAppMsgBody body = message.getBody();
        if (null == body) {
            throw new InAppMessageException("Invalid In app message - no body detected...");
        }

        // Each part counts only if both the object and its URL or text are non-empty.
        this.hasCover = body.getCover() != null && !StringUtil.isEmpty(body.getCover().getUrl());
        this.hasContent = body.getContent() != null && !StringUtil.isEmpty(body.getContent().getText());
        this.hasHtml = body.getContentHTML() != null && !StringUtil.isEmpty(body.getContentHTML().getHtml());
        this.hasTitle = body.getTitle() != null && !StringUtil.isEmpty(body.getTitle().getText());
        this.hasHeader = body.getHeader() != null && !StringUtil.isEmpty(body.getHeader().getText());
        this.showDismiss = message.isShowDismiss();
        this.hasFooter = body.getFooter() != null && !body.getFooter().isEmpty();
        this.hasInteractions = message.getInteractions() != null;

        // A message needs a cover, HTML, or both content and title; for example a title alone with
        // no cover fails with UnsupportedOperationException.
        if (!this.hasCover && !this.hasHtml  && !(this.hasContent && this.hasTitle)) {
            throw new UnsupportedOperationException("Invalid in app message configuration: " + message.toString());
        }
    }



    /**
     * HTML is not considered here, only the cover against the text parts.
     */
    public boolean isCoverOnly() {
        return hasCover && !hasHeader && !hasContent && !hasTitle && !hasFooter;
    }





    public boolean hasTextContent() {
        return hasContent || hasTitle;
    }

    public InAppMsgText getHeader() {
        // Unlike the other getters there is no flag check, so this can return a null or empty
        // header.
        return message.getBody().getHeader();
    }

    public InAppMsgContentHtml getContentHtml() {
        if (hasHtml) {
            return message.getBody().getContentHTML();
        } else {
            return null;
        }
    }

    public InAppMsgInteractions getInteractions() {
        if (!hasInteractions) {
            return null;
        }
        return message.getInteractions();
    }

    public InAppMsgClickConfiguration getClickConfiguration() {
        if(!hasInteractions) {
            return null;
        }
        // getInteractions is non-null here because hasInteractions was just checked.
        return getInteractions().getClick();
    }
}
