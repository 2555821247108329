/*
 * Scroll container whose height is capped at a value set by the caller, so content taller than the
 * cap scrolls inside it. Every constructor turns scrollbar fading off, so the scrollbar stays
 * drawn after scrolling stops.
 */
package com.jalrinia.android.tracker.iam.view.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class InAppMsgMaxHeightView extends ScrollView {
   /**
    * Cap in pixels, used as the measure spec size; it is 0 until setMaxHeight runs, and an AT_MOST
    * 0 spec lets the view measure to no height at all.
    */
   private int maxHeight;

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public InAppMsgMaxHeightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      setScrollbarFadingEnabled(false);
   }

   public InAppMsgMaxHeightView(Context context) {
      super(context);
      setScrollbarFadingEnabled(false);
   }

   public InAppMsgMaxHeightView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setScrollbarFadingEnabled(false);
   }

   public InAppMsgMaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setScrollbarFadingEnabled(false);
   }


   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The parent's height spec is discarded rather than combined: with maxHeight 400 the view
      // gets at most 400 even when the parent offers 1000 or asks for exactly 200.
      int customHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, customHeightSpec);
   }

   public void setMaxHeight(int maxHeight) {
      this.maxHeight = maxHeight;
   }
}
