/*
 * Wraps one InAppMessage with flags, computed once in the constructor, recording which body parts
 * are present, and serves the parts and click configurations to the layouts. The constructor
 * rejects a message with no body, or with no cover image, no HTML and not both title and content.
 * prepare moves the state from UNPREPARED through PREPARING to PREPARED: native messages build a
 * cover bitmap sized for the message type and submit a display task at once. HTML messages load a
 * web view on the handler's thread and become PREPARED once setWebView is called. InAppMsgFragment
 * attaches itself as interaction listener before building the layout.
 */
package com.jalrinia.android.tracker.iam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.NUImageManager;
import com.jalrinia.android.tracker.core.NUManagerFactory;
import com.jalrinia.android.tracker.core.internal.configuration.ImageConfiguration;
import com.jalrinia.android.tracker.iam.exception.NUInAppMsgException;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.model.InAppMsgBody;
import com.jalrinia.android.tracker.iam.model.InAppMsgButton;
import com.jalrinia.android.tracker.iam.model.InAppMsgClickConfiguration;
import com.jalrinia.android.tracker.iam.model.InAppMsgContentHtml;
import com.jalrinia.android.tracker.iam.model.InAppMsgCover;
import com.jalrinia.android.tracker.iam.model.InAppMsgInteractions;
import com.jalrinia.android.tracker.iam.model.InAppMsgText;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgWebView;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgViewSettings;
import com.jalrinia.android.tracker.iam.view.layout.InAppMsgLayout;
import com.jalrinia.android.util.StringUtil;

import java.util.List;

public class InAppMsgWrapper {

    private InAppMessage message;
    private Bitmap imgBitmap;
    /**
     * Set by InAppMsgFragment before it builds the layout from this wrapper.
     */
    private InAppMsgLayout.OnInteractListener interactListener;


    //view helpers
    private boolean isShowing;
    /**
     * Fixed in setupLayoutHelpers; each text flag is true only when the part exists and its text
     * is non-empty.
     */
    private boolean image;
    private boolean dismiss;
    private boolean headerText;
    private boolean footer;
    private boolean content;
    private boolean title;
    private boolean interactions;
    private boolean html;
    //components
    private InAppMsgWebView webView;

    /**
     * Starts UNPREPARED; only prepare and setWebView change it.
     */
    private InAppMsgWrapperState state = InAppMsgWrapperState.UNPREPARED;

    public InAppMsgWrapper(InAppMessage message) throws NUInAppMsgException {
        this.message = message;
        // Flags are computed here once, while the part getters below read the message body on each
        // call.
        setupLayoutHelpers(message);
    }


    /**
     * Native messages are prepared synchronously: an image's bitmap is built, the state becomes
     * PREPARED and a DISPLAY_PENDING_IAM task is submitted. A message with both image and HTML takes
     * the image branch. HTML messages stay PREPARING until setWebView is called, and nothing is
     * posted when context or handler is null.
     */
    public void prepare(final Handler handler, final Context context){
        state = InAppMsgWrapperState.PREPARING;

        if (isImage() || !isHtml()) {
            if (isImage()) buildImageConfiguration();
            state = InAppMsgWrapperState.PREPARED;
            // Submitted only after state is PREPARED and any bitmap is set, both done
            // synchronously on the calling thread.
            TaskManager.getInstance().submit(TaskFactory.buildMessageTask(TaskType.DISPLAY_PENDING_IAM));
        } else if(isHtml()){
            if(context != null && handler != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The WebView is constructed inside the posted runnable, on the handler's
                        // looper thread rather than the caller's.
                        InAppMsgWebView webView = new InAppMsgWebView(context);
                        webView.load(InAppMsgWrapper.this, null);
                    }
                });
            }
        }
    }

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

    private void setupLayoutHelpers(InAppMessage message) throws NUInAppMsgException {
        InAppMsgBody messageBody = message.getBody();
        // A missing body is reported through the declared NUInAppMsgException.
        if(messageBody == null) throw new NUInAppMsgException("Invalid In app message - no body detected...");
        this.image = messageBody.getCover()!=null && !StringUtil.isEmpty(messageBody.getCover().getUrl());
        this.content = messageBody.getContent()!=null && !StringUtil.isEmpty(messageBody.getContent().getText());
        this.html = messageBody.getContentHTML()!=null && !StringUtil.isEmpty(messageBody.getContentHTML().getHtml());
        this.title = messageBody.getTitle()!=null && !StringUtil.isEmpty(messageBody.getTitle().getText());
        this.headerText = messageBody.getHeader()!=null && !StringUtil.isEmpty(messageBody.getHeader().getText());
        this.dismiss = message.isShowDismiss();
        // A footer counts as present only when its button list is non-null and non-empty.
        this.footer = messageBody.getFooter()!=null && !messageBody.getFooter().isEmpty();
        // True whenever the interactions object exists, whatever clicks it holds.
        this.interactions = message.getInteractions()!=null;

        // Example: title plus content with no cover or HTML passes; a title alone throws
        // UnsupportedOperationException, which, unlike the missing-body case, is unchecked.
        if(!image && !html && !(content && title)){
            throw new UnsupportedOperationException("Invalid in app message configuration: " + message.toString());
        }
    }

    /**
     * Dismiss and HTML flags do not count here; a cover plus a dismiss button is still a single
     * image.
     */
    public boolean isSingleImage(){
        return (this.isImage() && !(this.isHeaderText() || this.isContent() || this.isTitle() || this.isFooter()));
    }

    public boolean hasBody(){
        return this.isContent() || this.isTitle();
    }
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

    /**
     * A header row is needed for header text or for a dismiss button.
     */
    public boolean containsHeader(){
        return this.isHeaderText() || this.isDismiss();
    }

    /**
     * These part getters return the body's parts unfiltered, even when their text is empty; only
     * getContentHTML and getInAppMsgInteractions are gated by flags.
     */
    public InAppMsgText getHeader(){
        return message.getBody().getHeader();
    }
    public InAppMsgText getContent(){
        return message.getBody().getContent();
    }

    public InAppMsgContentHtml getContentHTML(){
        return isHtml() ? message.getBody().getContentHTML() : null;
    }

    public InAppMsgText getTitle(){
        return message.getBody().getTitle();
    }

    public InAppMsgCover getCover(){
        return message.getBody().getCover();
    }

    public List<InAppMsgButton> getFooterItems(){
        return message.getBody().getFooter();
    }

    public InAppMsgInteractions getInAppMsgInteractions(){
        return isInteractions() ? message.getInteractions() : null;
    }

    public InAppMsgClickConfiguration getDefaultClickConfiguration(){
        return (!this.isInteractions()) ? null : this.getInAppMsgInteractions().getClick();
    }

    /**
     * Example: with click0 null and click set, click is returned; with both null, null; without
     * interactions every click getter returns null.
     */
    public InAppMsgClickConfiguration getClick0Configuration(){
        if(!this.isInteractions()){
            return null;
        }else{
            return this.getInAppMsgInteractions().getClick0() != null ? this.getInAppMsgInteractions().getClick0() : this.getDefaultClickConfiguration();
        }
    }

    public InAppMsgClickConfiguration getClick1Configuration(){
        if(!this.isInteractions()){
            return null;
        }else{
            return this.getInAppMsgInteractions().getClick1() != null ? this.getInAppMsgInteractions().getClick1() : this.getDefaultClickConfiguration();
        }
    }

    /**
     * Unlike click0 and click1, the dismiss configuration has no fallback to the default click.
     */
    public InAppMsgClickConfiguration getDismissClickConfiguration(){
        return (this.isInteractions())? this.getInAppMsgInteractions().getDismiss() : null;
    }

    public boolean isHtml() {
        return html;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public InAppMsgWebView getWebView() {
        return webView;
    }

    public void setWebView(InAppMsgWebView webView) {
        this.webView = webView;
        // Marks the wrapper PREPARED whatever its current state.
        this.state = InAppMsgWrapperState.PREPARED;
    }

    /**
     * Reached only when isImage is true, so the cover and its URL are present. Example: a SKINNY
     * message without title or content gets skinnyLargeImgWidth, a MODAL cover with nothing else
     * gets modalHeight and centerInside true, and a FULL message without title or content uses the
     * screen height; any other type leaves width and height at 0.
     */
    private void buildImageConfiguration(){
        ImageConfiguration imageConfiguration = new ImageConfiguration();
        imageConfiguration.setUrl(getCover().getUrl());
        boolean body = this.hasBody() || this.isHeaderText();
        int height=0, width=0;
        boolean centerInside = false;
        switch (getMessage().getType()) {
            case SKINNY: {
                width=(!hasBody()) ? InAppMsgViewSettings.skinnyLargeImgWidth : InAppMsgViewSettings.skinnySmallImgWidth;
                height = InAppMsgViewSettings.skinnyViewHeight;
                break;
            }
            case MODAL: {
                width= InAppMsgViewSettings.modalViewWidth;
                height= (this.isSingleImage()) ? InAppMsgViewSettings.modalHeight :  InAppMsgViewSettings.modalMediumViewHeight;
                centerInside= !body;
                break;
            }
            case FULL: {
                width = InAppMsgViewSettings.screenWidth;
                height = (hasBody()) ?  InAppMsgViewSettings.fullSmallImageHeight : InAppMsgViewSettings.screenHeight ;
                break;
            }
        }
        imageConfiguration.setHeight(height);
        imageConfiguration.setWidth(width);
        imageConfiguration.setCenterInside(centerInside);
        // The bitmap is created synchronously on the caller's thread and stored for getImgBitmap.
        Bitmap imageBitmap = NUManagerFactory.getManager(NUImageManager.class).createImageBitmap(imageConfiguration);
        this.setImgBitmap(imageBitmap);
    }

    public InAppMsgWrapperState getState() {
        return state;
    }
}
