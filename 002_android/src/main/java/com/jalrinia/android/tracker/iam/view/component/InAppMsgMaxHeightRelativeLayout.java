/*
 * A RelativeLayout whose measured height never exceeds a value set through setMaxHeight. onMeasure
 * drops the height constraint from the parent and measures children with an AT_MOST cap instead.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InAppMsgMaxHeightRelativeLayout extends RelativeLayout implements InAppMsgMaxHeightComponent {
    private int maxHeight;

    public InAppMsgMaxHeightRelativeLayout(Context context) {
        super(context);
    }

    public InAppMsgMaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InAppMsgMaxHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded, not combined, and maxHeight starts at 0, so
        // before setMaxHeight the cap is 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int height){
        maxHeight = height;
        invalidate();
    }
}
