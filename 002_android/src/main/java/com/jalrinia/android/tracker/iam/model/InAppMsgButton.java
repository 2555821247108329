/*
 * Style of one message button: its label, text colour and size, and background colours for the
 * selected and unselected states. It has no setters, and each String field stays null when it is
 * absent.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

public class InAppMsgButton implements Serializable {

    private String text;

    private String textColor;

    /**
     * In sp; 0 means none was given and the layout's dimension is used.
     */
    private float textSize;

    /**
     * Colours are kept as raw strings; they are parsed only by the code that reads them.
     */
    private String selectedBGColor;

    private String unSelectedBgColor;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public String getSelectedBGColor() {
        return selectedBGColor;
    }

    public String getUnSelectedBgColor() {
        return unSelectedBgColor;
    }
}
