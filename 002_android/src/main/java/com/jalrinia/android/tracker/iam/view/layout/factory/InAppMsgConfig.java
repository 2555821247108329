/*
 * Holds the two choices that pick an in-app message layout: a layout type, and a flag that, when
 * set, overrides the type with the HTML layout.
 */
package com.jalrinia.android.tracker.iam.view.layout.factory;

import com.jalrinia.android.tracker.iam.model.InAppMsgLayoutType;

public class InAppMsgConfig {

    private InAppMsgLayoutType type;

    private boolean isHtml;

    public InAppMsgLayoutType getType() {
        return type;
    }

    public void setType(InAppMsgLayoutType type) {
        this.type = type;
    }

    public boolean isHtml() {
        return isHtml;
    }

    public void setHtml(boolean html) {
        isHtml = html;
    }
}
