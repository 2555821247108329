/*
 * Loads SDK settings from a properties file in the app's assets and checks the required ones. load
 * reads wid, api_key, log_level and dev_mode into fields and turns an IOException into an
 * unchecked exception. After a successful read it throws when wid is empty. getTrackingId reads
 * state that load sets, so load runs first.
 */
package com.jalrinia.android.tracker.core.internal.model;

import android.content.Context;

import ch.qos.logback.classic.Level;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.util.AssetsPropertyReader;
import com.jalrinia.android.util.StringUtil;

import java.io.IOException;
import java.util.Properties;

public final class SdkConfig {

    public boolean production = true;
    public Level logLevel;
    public boolean enabled = true;
    String wid;
    private String apiKey;
    private boolean useApiKey = false;
    private Properties properties;

    public void load(Context context) {
        try {
            properties = AssetsPropertyReader.readProperties(context, "nextuser.properties");
            if (properties == null) {
                return;
            }
            wid = properties.getProperty("wid", null);
            apiKey = properties.getProperty("api_key", null);
            // Level.toLevel falls back to DEBUG for an unrecognised name, while a missing key
            // reads as ERROR.
            logLevel = Level.toLevel(properties.getProperty("log_level", "ERROR"));
            // dev_mode is inverted into production: "true" in any letter case gives false, while
            // any other text or no key gives true.
            production = !Boolean.valueOf(properties.getProperty("dev_mode", "false"));
        } catch (IOException e) {
            throw new NUUncheckedException("Exception occurred on reading properties file:", e);
        }

        if (properties == null) {
            throw new NUUncheckedException("nextuser.properties file missing. " +
                    "Please add this file inside assets folder.");
        }
        if (useApiKey && StringUtil.isEmpty(apiKey)) {
            throw new NUUncheckedException("Property *** api_key *** missing...");
        }
        if (StringUtil.isEmpty(wid)) {
            throw new NUUncheckedException("Property *** wid *** missing...");
        }
    }

    /**
     * With useApiKey false, as initialised, this returns wid.
     */
    public String getTrackingId() {
        return useApiKey ? apiKey : wid;
    }
}
