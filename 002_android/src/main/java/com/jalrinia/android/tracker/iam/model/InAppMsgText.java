package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

public class InAppMsgText implements Serializable {

    private String text;

    private String textColor;

    private InAppMsgAlign align;

    /**
     * In sp; 0 means none was given and the layout's dimension is used.
     */
    private float textSize;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public InAppMsgAlign getAlign() {
        return align;
    }

    public float getTextSize() {
        return textSize;
    }
}
