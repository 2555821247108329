/*
 * Lists the kinds of tracking requests whose outcome is reported to observers.
 */
package com.jalrinia.android.tracker;

public enum NUTrackEvent {
	SESSION_INITIALIZATION,TRACK_EVENT,TRACK_SCREEN,TRACK_PURCHASE,TRACK_USER,TRACK_USER_VARIABLES,
}
