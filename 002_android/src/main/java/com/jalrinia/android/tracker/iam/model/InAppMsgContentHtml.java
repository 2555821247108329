package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

public class InAppMsgContentHtml implements Serializable {

    private String html;

    /**
     * Applied to the page by the script asset once the page has loaded.
     */
    private String css;

    public String getHtml() {
        return html;
    }

    public String getCss() {
        return css;
    }
}
