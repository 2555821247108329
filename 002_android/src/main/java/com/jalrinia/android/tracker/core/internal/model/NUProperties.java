/*
 * Loads tracker settings from the nextuser.properties asset and checks that the required ones are
 * present. Call read before the getters, or they return field defaults: production on, in-app
 * messages requested, no URLs or log level. getApiKey returns the wid unless useApiKey is set, so
 * callers get a single credential either way.
 */
package com.jalrinia.android.tracker.core.internal.model;

import android.content.Context;

import ch.qos.logback.classic.Level;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.util.AssetsPropertyReader;
import com.jalrinia.android.util.StringUtil;

import java.io.IOException;
import java.util.Properties;

/**
 * NUProperties will only read properties from the configuration file
 * nextuser.properties and only loads properties
 */
public class NUProperties {
	
	private String wid;
	private String apiKey;
	private boolean productionRelease = true;
	private Level logLevel;
	private Properties props;
	private boolean requestInAppMessages = true;
	private boolean useApiKey = false;
	private String trackerUrl;
	private String aiUrl;
	
	public void read(Context context){
		try {
			
			props = AssetsPropertyReader.readProperties(context, "nextuser.properties");
			if(props==null){
				return;
			}
			wid = props.getProperty("wid", null);
			apiKey = props.getProperty("api_key",null);
			// An absent log_level gives ERROR; logback's toLevel turns an unrecognised name into
			// DEBUG.
			logLevel  = Level.toLevel(props.getProperty("log_level", "ERROR"));
			// dev_mode is inverted: "true" in any case makes isProduction false, and an absent key
			// or any other text keeps it true.
			productionRelease = !Boolean.valueOf(props.getProperty("dev_mode", "false"));
			// Optional: the tracker and AI servers to use instead of the fixed hosts.
			trackerUrl = props.getProperty("tracker_url", null);
			aiUrl = props.getProperty("ai_url", null);
			
		} catch (IOException e) {
			// IO failures are rethrown unchecked, so callers need no throws clause but must expect
			// a runtime exception from read.
			throw new NUUncheckedException("Exception occurred on reading properties file:",e);
		}
		if(this.props==null){
			throw new NUUncheckedException("nextuser.properties file missing. Please add this file inside assets folder."); 
		}
		if(useApiKey && StringUtil.isEmpty(apiKey)){
			throw new NUUncheckedException("Property *** api_key *** missing...");
		}
		// wid is required in every mode because getApiKey falls back to it whenever useApiKey is
		// false.
		if(StringUtil.isEmpty(wid)){
			throw new NUUncheckedException("Property *** wid *** missing...");
		}
		
	}
	
	

	public String getApiKey() {
		return useApiKey?apiKey:wid;
	}

	public boolean isProduction() {
		return productionRelease;
	}
	public Level getLogLevel() {
		return logLevel;
	}

	public String getTrackerUrl() {
		return trackerUrl;
	}

	public String getAiUrl() {
		return aiUrl;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	/**
	 * 
	 * @return true if in-app messages requested from the server.
	 */
	public boolean isRequestInAppMessages() {
		return requestInAppMessages;
	}

	public void setRequestInAppMessages(boolean requestInAppMessages) {
		this.requestInAppMessages = requestInAppMessages;
	}

}
