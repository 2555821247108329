/*
 * Alignment choices for in-app messages that toGravity turns into Android Gravity flags. LEFT and
 * RIGHT map to START and END, so they follow the layout direction.
 */
package com.jalrinia.android.tracker.iam.model;

import android.view.Gravity;

import java.io.Serializable;

public enum InAppMsgAlign implements Serializable {

    LEFT,
    RIGHT,
    CENTER,
    TOP,
    BOTTOM;

    public static int toGravity(InAppMsgAlign align) {
        switch (align) {
            case CENTER: return Gravity.CENTER;
            case RIGHT:  return Gravity.END;
            case LEFT: return Gravity.START;
            case TOP: return Gravity.TOP;
            case BOTTOM: return Gravity.BOTTOM;
            default: return Gravity.TOP;
        }
    }
}
