/*
 * A ScrollView that caps its measured height at a set value, keeps its scrollbar from fading, and
 * turns the back key into dismissal of the displayed in-app message. The height cap works the same
 * way as in the relative layout variant.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

import com.jalrinia.android.tracker.iam.view.helper.InAppMsgUtil;

public class InAppMsgMaxHeightScrollView extends ScrollView implements InAppMsgMaxHeightComponent {
    /**
     * Starts at 0, giving a zero-height cap until setMaxHeight is called.
     */
    private int maxHeight;

    public InAppMsgMaxHeightScrollView(Context context) {
        // This constructor skips init(), so a view built this way keeps fading scrollbars.
        super(context);
    }

    public InAppMsgMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InAppMsgMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InAppMsgMaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height spec the parent passes is replaced by an AT_MOST cap of maxHeight.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(){
        // The scrollbar stays visible, so the user can see the content scrolls.
        this.setScrollbarFadingEnabled(false);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // Only stores the value; it applies at the next measure pass.
        this.maxHeight = maxHeight;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dismiss the displaying in-app message with the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InAppMsgUtil.dismissDisplayingInAppMsg(false);
            // Returning true consumes the back key so it does not reach super; other keys keep
            // default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
