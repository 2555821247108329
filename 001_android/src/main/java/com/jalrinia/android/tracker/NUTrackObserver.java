/*
 * Callback telling whether a tracking request of a given event kind succeeded.
 */
package com.jalrinia.android.tracker;

public interface NUTrackObserver {
	public void onTrackRequest(boolean success, NUTrackEvent event);
}
