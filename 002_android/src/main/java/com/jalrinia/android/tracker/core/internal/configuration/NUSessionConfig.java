package com.jalrinia.android.tracker.core.internal.configuration;

/**
 * 
 * Configuration for Tracker API.
 * This instance will be send in a request to get call the API's and get data.
 *
 */
public class NUSessionConfig{
	
	/**
	 * Session cookie
	 */
	private String sessionCookie;
	
	/**
	 * Device cookie
	 */
	private String deviceCookie;
	
	/**
	 * Unique identifier
	 */
	private String userIdentifier;
	
	/**
	 * WebId
	 */
	private String wid;
	
	/**
	 * SDK Version
	 */
	private String sdkVersion;
	
	/**
	 * API key
	 */
	private String apiKey;

	/**
	 * Plain holder with no checks; every field stays null until set. NUSession fills it and hands
	 * out this same instance, so changing it directly leaves NUSession's own copies of the cookies
	 * unchanged.
	 */
	public String getSessionCookie() {
		return sessionCookie;
	}

	public void setSessionCookie(String sessionCookie) {
		this.sessionCookie = sessionCookie;
	}

	public String getDeviceCookie() {
		return deviceCookie;
	}

	public void setDeviceCookie(String deviceCookie) {
		this.deviceCookie = deviceCookie;
	}

	public String getUserIdentifier() {
		return userIdentifier;
	}

	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getApiKey() {
		return apiKey;
	}

	/**
	 * NUSession passes the wid here unless api key use is on in NUProperties.
	 */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	
}
