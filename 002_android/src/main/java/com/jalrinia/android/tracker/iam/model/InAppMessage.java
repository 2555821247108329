/*
 * Describes one in-app message: its layout type, body and interactions, plus display settings such
 * as auto-dismiss timeout, display limit, colors, dismiss visibility, position and floating
 * buttons. Equality depends on the numeric id alone, and hashCode stays consistent with that. copy
 * builds a new message around a copied body.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

public class InAppMessage implements Serializable {

    /**
     * Not carried over by copy, and left out of equals and toString.
     */
    private String storageIdentifier;

    /**
     * The only field that equals compares.
     */
    private int id;

    private InAppMsgLayoutType type;

    private InAppMsgBody body;

    private InAppMsgInteractions interactions;

    private boolean autoDismiss;

    private int dismissTimeout;

    private int displayLimit;

    private String backgroundColor;

    private String dismissColor;

    private boolean showDismiss;

    private InAppMsgAlign position;

    private boolean floatingButtons;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public InAppMsgLayoutType getType() {
        return type;
    }

    public void setType(InAppMsgLayoutType type) {
        this.type = type;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public int getDismissTimeout() {
        return dismissTimeout;
    }

    public void setDismissTimeout(int dismissTimeout) {
        this.dismissTimeout = dismissTimeout;
    }

    public boolean isFloatingButtons() {
        return floatingButtons;
    }

    public void setFloatingButtons(boolean floatingButtons) {
        this.floatingButtons = floatingButtons;
    }

    public InAppMsgBody getBody() {
        return body;
    }

    public void setBody(InAppMsgBody body) {
        this.body = body;
    }

    public int getDisplayLimit() {
        return displayLimit;
    }

    public void setDisplayLimit(int displayLimit) {
        this.displayLimit = displayLimit;
    }

    public String getDismissColor() {
        return dismissColor;
    }

    public void setDismissColor(String dismissColor) {
        this.dismissColor = dismissColor;
    }

    public boolean isShowDismiss() {
        return showDismiss;
    }

    public void setShowDismiss(boolean showDismiss) {
        this.showDismiss = showDismiss;
    }

    @Override
    public boolean equals(Object obj) {
        // Any InAppMessage with the same id is equal, whatever its other fields hold. For example,
        // two messages with id 7 but different colors and bodies compare equal.
        if (obj == null || !(obj instanceof InAppMessage)) {
            return false;
        }
        InAppMessage m = (InAppMessage) obj;
        return id == m.getId();
    }

    @Override
    public int hashCode() {
        // A constant keeps messages with equal ids at equal hashes. It also gives every message
        // the same hash, so HashMap and HashSet lookups fall back to calling equals on each entry.
        return 0;
    }

    @Override
    public String toString() {
        // storageIdentifier does not appear in this text.
        return "InAppMessage{" +
                "id=" + id +
                ", type=" + type +
                ", body=" + body +
                ", interactions=" + interactions +
                ", autoDismiss=" + autoDismiss +
                ", dismissTimeout=" + dismissTimeout +
                ", displayLimit=" + displayLimit +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", dismissColor='" + dismissColor + '\'' +
                ", showDismiss=" + showDismiss +
                ", position=" + position +
                ", floatingButtons=" + floatingButtons +
                '}';
    }

    public InAppMsgInteractions getInteractions() {
        return interactions;
    }

    public void setInteractions(InAppMsgInteractions interactions) {
        this.interactions = interactions;
    }

    public InAppMsgAlign getPosition() {
        return position;
    }

    public void setPosition(InAppMsgAlign position) {
        this.position = position;
    }

    /**
     * The body must be non-null because copy is called on it, and InAppMsgBody.copy shares its
     * parts with the original. interactions is shared directly, and storageIdentifier stays null
     * in the copy.
     */
    public InAppMessage copy() {
        InAppMessage copy = new InAppMessage();
        copy.setId(this.id);
        copy.setType(this.type);
        copy.setBody(this.body.copy());
        copy.setInteractions(this.interactions);
        copy.setAutoDismiss(this.autoDismiss);
        copy.setDismissTimeout(this.dismissTimeout);
        copy.setDisplayLimit(this.displayLimit);
        copy.setBackgroundColor(this.backgroundColor);
        copy.setDismissColor(this.dismissColor);
        copy.setShowDismiss(this.showDismiss);
        copy.setPosition(this.position);
        copy.setFloatingButtons(this.floatingButtons);
        return copy;
    }

    public String getStorageIdentifier() {
        return storageIdentifier;
    }

    public void setStorageIdentifier(String storageIdentifier) {
        this.storageIdentifier = storageIdentifier;
    }
}
