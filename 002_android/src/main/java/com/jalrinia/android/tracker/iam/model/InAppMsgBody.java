/*
 * Holds the content parts of an in-app message: header, cover, title, text content, HTML content
 * and a footer list of buttons. copy returns a new body whose fields point to the same objects. A
 * part can therefore be replaced on the copy without touching the original, but a change made
 * inside a shared part shows up in both.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;
import java.util.List;

public class InAppMsgBody implements Serializable {

    private InAppMsgText header;
    private InAppMsgCover cover;
    private InAppMsgText title;
    private InAppMsgText content;
    private InAppMsgContentHtml contentHTML;
    private List<InAppMsgButton> footer;

    public InAppMsgText getHeader() {
        return header;
    }

    public void setHeader(InAppMsgText header) {
        this.header = header;
    }

    public InAppMsgCover getCover() {
        return cover;
    }

    public void setCover(InAppMsgCover cover) {
        this.cover = cover;
    }

    public InAppMsgText getTitle() {
        return title;
    }

    public void setTitle(InAppMsgText title) {
        this.title = title;
    }

    public InAppMsgText getContent() {
        return content;
    }

    public void setContent(InAppMsgText content) {
        this.content = content;
    }

    public void setContentHTML(InAppMsgContentHtml contentHTML) {
        this.contentHTML = contentHTML;
    }

    public InAppMsgContentHtml getContentHTML() {
        return contentHTML;
    }

    public List<InAppMsgButton> getFooter() {
        return footer;
    }

    public void setFooter(List<InAppMsgButton> footer) {
        this.footer = footer;
    }

    public InAppMsgBody copy() {
        InAppMsgBody copy = new InAppMsgBody();
        copy.setHeader(this.header);
        copy.setCover(this.cover);
        copy.setTitle(this.title);
        copy.setContent(this.content);
        // The footer list itself is shared and not duplicated, so adding or removing buttons
        // through either body changes the list seen by both.
        copy.setFooter(this.footer);
        copy.setContentHTML(this.contentHTML);
        return copy;
    }
}
