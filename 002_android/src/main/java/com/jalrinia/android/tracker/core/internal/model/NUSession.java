package com.jalrinia.android.tracker.core.internal.model;

import android.content.Context;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.NUFileCache;
import com.jalrinia.android.tracker.core.NUConnectivityChangeReceiver;
import com.jalrinia.android.tracker.core.internal.NUSharedPreferences;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.internal.constants.NUSessionState;
import com.jalrinia.android.tracker.model.NUUser;
import com.jalrinia.android.util.StringUtil;

/**
 * 
 * Session POJO
 *
 */
public class NUSession {
	
	/**
	 * Current session state
	 */
	private NUSessionState sessionState = NUSessionState.NONE;

	/**
	 * Current session cookie.
	 */
	private String sessionCookie;
	
	/**
	 * Current device cookie
	 */
	private String deviceCookie;
	
	/**
	 * Instance to hold all tracker properties as a POJO
	 */
	private NUProperties trackerProperties =  new NUProperties();
	
	/**
	 * Connectivity Change Receiver
	 */
	private NUConnectivityChangeReceiver connectivityChangeReceiver;
	
	/**
	 * Filecache instance to cache all the bytes
	 */
	private NUFileCache nextUserFileCache;
	
	/**
	 * Tracker SDK version
	 */
	private String version;
	
	private boolean notifications;
	
	private NUUser user;
	
	private NUSessionConfig config = new NUSessionConfig();
	
	private Context context;
	
	/**
	 * 
	 * Method to initialize session fields
	 * 
	 * @param context
	 */
	public void initialize(Context context) {
		// Order matters: the stored device cookie is read before the properties. config is filled
		// only after read(), which throws on an empty wid.
		this.context = context;
		this.sessionCookie = null;
		this.user = new NUUser();
		nextUserFileCache = new NUFileCache(context);
		// This is null when nothing was stored before, which lets setDeviceCookie persist the
		// first cookie received.
		deviceCookie = this.getSerializedDeviceCookie(context);
		trackerProperties.read(context);
		config.setDeviceCookie(deviceCookie);
		config.setSdkVersion(this.getVersion(context));
		// This is the wid unless NUProperties enables api key use.
		config.setApiKey(this.getApiKey());
		config.setWid(this.getTrackerProperties().getWid());
	} 
	
	public String getDeviceCookie(){
		return this.deviceCookie;
	}
	
	public String getSessionCookie(){
		return this.sessionCookie;
	}
	
	public String getApiKey(){
		return this.trackerProperties.getApiKey();
	}
	
	/**
	 * @return true if session state is {@link NUSessionState#INITIALIZED}
	 */
	public boolean isValid(){
		// Only INITIALIZED counts. INITIALIZING, NONE and both FAILED states return false.
		return this.sessionState.equals(NUSessionState.INITIALIZED);
	}
	
	/**
	 * @return true if session state is {@link NUSessionState#INITIALIZING}
	 */
	public boolean isInitializing(){
		return this.sessionState.equals(NUSessionState.INITIALIZING);
	}
	
	/**
	 * Method to write device cookie to the shared preferences
	 * 
	 * @param context
	 * @param deviceCookie
	 */
	private void serializeDeviceCookie(Context context,String deviceCookie){
		NUSharedPreferences.writeString(context, "device_cookie_key", deviceCookie);
	}
	
	/**
	 * Method to read device cookie for the shared preferences through context.
	 * 
	 * @param context
	 * @return Device cookie
	 */
	private String getSerializedDeviceCookie(Context context) {
		return NUSharedPreferences.readString(context, "device_cookie_key", null);
	}
	
	/**
	 * Set Device Cookie; it is written to the shared preferences
	 * only when no device cookie was set before.
	 * 
	 * @param deviceCookie
	 */
	public void setDeviceCookie(String deviceCookie) {
		// Only the first non-empty cookie is persisted. Later values change this field and config
		// but not shared preferences, so the next initialize reads back the first one. context
		// comes from initialize, which must run first.
		if(StringUtil.isEmpty(this.deviceCookie) && !StringUtil.isEmpty(deviceCookie)){
			this.serializeDeviceCookie(context,deviceCookie);
		}
		this.deviceCookie = deviceCookie;
		this.config.setDeviceCookie(deviceCookie);
	}
	
	/**
	 * Set Session Cookie
	 * 
	 * @param sessionCookie
	 */
	public void setSessionCookie(String sessionCookie){
		this.sessionCookie = sessionCookie;
		this.config.setSessionCookie(sessionCookie);
	}
	
	public NUSessionState getSessionState() {
		return sessionState;
	}

	public void setSessionState(NUSessionState sessionState) {
		this.sessionState = sessionState;
	}

	public NUUser getNUUser() {
		return user;
	}

	public void setNUUser(NUUser user) {
		this.user = user;
		// user must not be null. Its identifier is copied now, so later changes to the user's
		// identifier do not reach config.
		this.config.setUserIdentifier(user.getIdentifier());
	}

	public NUProperties getTrackerProperties() {
		return trackerProperties;
	}

	public NUConnectivityChangeReceiver getConnectivityChangeReceiver() {
		return connectivityChangeReceiver;
	}

	public void setConnectivityChangeReceiver(
			NUConnectivityChangeReceiver connectivityChangeReceiver) {
		this.connectivityChangeReceiver = connectivityChangeReceiver;
	}

	public NUFileCache getNextUserFileCache() {
		return nextUserFileCache;
	}

	public void setNextUserFileCache(NUFileCache nextUserFileCache) {
		this.nextUserFileCache = nextUserFileCache;
	}

	/**
	 * Method to return the version.
	 * 
	 * @param context
	 * @return SDK version, read from resources on first use
	 */
	public String getVersion(Context context) {
		// Cached after the first read. An empty resource string is read again on each call.
		if(StringUtil.isEmpty(version)){
			version = context.getResources().getString(R.string.sdk_version); 
		}
		return version;
	}
	
	public boolean isNotifications() {
		return notifications;
	}

	public void setNotifications(boolean notifications) {
		this.notifications = notifications;
	}

	/**
	 * Returns the live instance, not a copy. setDeviceCookie, setSessionCookie and setNUUser keep
	 * it in step with this session.
	 */
	public NUSessionConfig asConfig() {
		return this.config;
	}
}
