package com.jalrinia.android.tracker.iam.view.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard of an activity opens or closes.
 */
public class KeyboardVisibility {

    /**
     * Share of the window height that the bottom of the visible area must rise by for the
     * keyboard to count as open; smaller insets are system bars.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    public interface KeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean isOpen);
    }

    /**
     * Watches each layout pass of the activity's window and tells the listener whenever the
     * keyboard has opened or closed since the last report; it starts as closed.
     */
    public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int windowHeight = decorView.getHeight();
                boolean isOpen = windowHeight - visibleFrame.bottom > windowHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
