/*
 * Fills a footer's two child buttons from InAppMsgButton models. Both public setters go through
 * setupButton, which looks the child up by resource id and applies its text, optional color and
 * size, background state colors and a click action. It then enables the button. Both button ids
 * must already be in the inflated layout when these setters run.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.model.InAppMsgButton;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgViewSettings;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtil;
import com.jalrinia.android.util.StringUtil;

public class InAppMsgFooterView extends LinearLayout {

    public InAppMsgFooterView(Context context) {
        this(context, null);
    }

    public InAppMsgFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppMsgFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupPadding() {
        // Only the bottom edge gets padding, using the shared large margin.
        this.setPadding(0, 0, 0, InAppMsgViewSettings.largeMargin);
    }
    public void setupButtonOne(InAppMsgButton item, Runnable clickRunnable){
        setupButton(IAMButton.BTN_ONE, item, clickRunnable);
    }

    public void setupButtonTwo(InAppMsgButton item, Runnable clickRunnable){
        setupButton(IAMButton.BTN_TWO, item, clickRunnable);
    }
    private void setupButton(IAMButton iamButton, InAppMsgButton item, Runnable clickRunnable){
        // A null model leaves that button exactly as the layout defined it.
        if(item == null) return;
        // findViewById returns null when the id is absent, so the setText call below would throw
        // NullPointerException.
        InAppMsgButtonView button = getIAMButton(iamButton);
        button.setText(item.getText());
        // Color.parseColor throws IllegalArgumentException on an unparsable string; this check
        // only skips a missing color.
        if (!StringUtil.isEmpty(item.getTextColor())) {
            button.setTextColor(Color.parseColor(item.getTextColor()));
        }
        // A size of 0 means unset: 0 falls back to the nextuser_iam_text_size dimension, while 16
        // is passed to setTextSizeFromSp.
        if (item.getTextSize() != 0) {
            ViewUtil.setTextSizeFromSp(button, item.getTextSize());
        } else {
            ViewUtil.setTextSizeFromDimension(getContext(), button, R.dimen.nextuser_iam_text_size);
        }
        // The button background must be a StateListDrawable or this cast throws
        // ClassCastException; each model color is passed next to a resource color.
        ViewUtil.setStateListButtonColors((StateListDrawable) button.getBackground(), item.getSelectedBGColor(),
                ContextCompat.getColor(getContext(), R.color.nextuser_button_iam_background), item.getUnSelectedBgColor(),
                ContextCompat.getColor(getContext(), R.color.nextuser_button_iam_background_unselected));
        ViewUtil.setOnClickListener(button, clickRunnable);
        ViewUtil.enableView(button, true);
    }
    private InAppMsgButtonView getIAMButton(IAMButton iamButton){
        switch (iamButton){
            case BTN_ONE:
                return findViewById(R.id.nextuser_iam_button_one);
            case BTN_TWO:
                return findViewById(R.id.nextuser_iam_button_two);
            default:
                // Only reached if a constant is added to IAMButton without a matching case here.
                throw new UnsupportedOperationException("Iam buttons view contains just two buttons.");
        }
    }
    /**
     * Selects which child setupButton configures: BTN_ONE maps to nextuser_iam_button_one, BTN_TWO
     * to nextuser_iam_button_two.
     */
    public enum IAMButton{
        BTN_ONE, BTN_TWO
    }
}
