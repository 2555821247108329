package com.jalrinia.android.tracker.core.internal.constants;

/**
 * 
 * Defines the states of the Session
 *
 */
public enum NUSessionState {
	
	/**
	 * When the session is initialized
	 */
	INITIALIZED,
	
	/**
	 * Session is initializing
	 */
	INITIALIZING,
	
	/**
	 * Initializing failed as no network connection
	 */
	FAILED_NO_NETWORK,
	
	/**
	 * Initializing failed as server error
	 */
	FAILED_SERVER_ERROR,
	
	/**
	 * Initialized but not started
	 */
	NONE
}
