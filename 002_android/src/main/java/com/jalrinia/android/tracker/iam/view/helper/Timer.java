/*
 * Runs a one-shot delay on the main thread and reports its start and end to a listener. start
 * calls onStart at once and posts a Runnable that calls onStop after the delay. stop removes that
 * Runnable and calls onStop itself.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.os.Handler;
import android.os.Looper;

public class Timer {

    /**
     * Bound to the main looper, so onStop runs on the UI thread whichever thread called start.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TimerListener listener;
    private Runnable execution;

    public void start(int delayMilliSeconds, final TimerListener listener) {

        this.listener = listener;
        if (listener != null) {
            listener.onStart();
        }

        execution = new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onStop();
                }
            }
        };

        handler.postDelayed(execution, delayMilliSeconds);
    }

    public void stop() {
        handler.removeCallbacks(execution);
        if (listener != null) {
            listener.onStop();
        }
    }


    public interface TimerListener {
        void onStart();
        void onStop();
    }
}
