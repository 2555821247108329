/*
 * Runs the given operation once, posted to the main thread after the first global layout callback,
 * and ignores every later layout pass.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

public class ViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable operation;

    public ViewGlobalLayoutListener(final Runnable operation) {
        this.operation = operation;
    }

    public void onGlobalLayout() {

        if (operation != null) {
            handler.post(operation);
            // Clearing the field makes every later callback a no-op.
            operation = null;
        }
    }
}
