/*
 * Tells the prefetch manager onNetworkConnected only when a broadcast finds a network after one
 * that found none.
 */
package com.jalrinia.android.tracker.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrinia.android.util.NetworkUtil;

public class NUConnectivityChangeReceiver extends BroadcastReceiver {
  /**
   * Starts false, so the first broadcast that finds a network counts as a reconnect.
   */
  private boolean connected;


  @Override
  public void onReceive(Context context, Intent intent) {
    boolean currentNetworkState = NetworkUtil.hasNetwork(context);
    if(currentNetworkState && !connected){
        NUEngine.getInstance().getManager(NUPrefetchManager.class).onNetworkConnected();
    }
    connected = currentNetworkState;
  }
}
