package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A header, title or body text of an in-app message, inflated from the message layouts.
 */
public class InAppMsgTextView extends TextView {

    public InAppMsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
