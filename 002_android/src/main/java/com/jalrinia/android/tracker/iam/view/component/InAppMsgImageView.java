package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cover image of an in-app message, inflated from the message layouts.
 */
public class InAppMsgImageView extends ImageView {

    public InAppMsgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
