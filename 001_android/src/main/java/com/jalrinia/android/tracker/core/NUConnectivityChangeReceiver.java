/*
 * Wakes the tracker's dispatcher when connectivity broadcasts show the device regaining a network:
 * it initializes the dispatcher's session if that has not happened yet, and otherwise drains its
 * queued work.
 */
package com.jalrinia.android.tracker.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrinia.android.util.NetworkUtil;

public class NUConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * Starts false, so the first connected broadcast this instance sees counts as a reconnect.
     */
    private boolean wasConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkUtil.hasNetwork(context);

        // Only when the network comes back (false -> true)
        if (connected && !wasConnected) {
            TrackerDispatcher dispatcher = TrackerManager.getInstance().getModule(TrackerDispatcher.class);
            // A null session leaves nothing to start or drain.
            if (dispatcher.session != null) {
                if(!dispatcher.session.isInitialized()) {
                     TrackerDispatcher.ensureInitialized(dispatcher.session);
                } else {
                    dispatcher.drainQueue();
                }
            }
        }

        wasConnected = connected;
    }
}
