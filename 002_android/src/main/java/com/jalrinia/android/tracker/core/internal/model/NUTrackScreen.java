/*
 * Holds a screen name and an app name as a plain mutable pair with no checks; each stays null
 * until set.
 */
package com.jalrinia.android.tracker.core.internal.model;

/**
 * 
 * Implementation of TrackScreen 
 *
 */
public class NUTrackScreen {
	
	private String screenName;
	private String appName;
	
	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}

}
