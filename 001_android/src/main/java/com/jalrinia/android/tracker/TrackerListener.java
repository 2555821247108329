/*
 * Callback receiving a TrackerState through onEvent, plus a no-argument onFinish.
 */
package com.jalrinia.android.tracker;

import com.jalrinia.android.tracker.core.internal.model.TrackerState;

public interface TrackerListener {
	void onEvent(TrackerState trackerState);
	void onFinish();
}
