package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A footer button of an in-app message. Its background is the state list of the buttons bar
 * layout: the unselected shape first, the selected one second.
 */
public class InAppMsgButtonView extends Button {

    public InAppMsgButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer colours the shapes of this background. Below API 23 they share their state
        // with every other button's until mutated.
        getBackground().mutate();
    }
}
