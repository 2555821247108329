/*
 * Exposes event tracking to JavaScript running in a WebView. The page passes a JSON event string,
 * which Gson parses into an NUEvent and hands to the tracker.
 */
package com.jalrinia.android.tracker.iam.jsinterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppMsgHtmlJSInterface {

    private static Logger LOGGER = LoggerFactory.getLogger(InAppMsgHtmlJSInterface.class);
    private Context context;
    private Gson gson;

    public InAppMsgHtmlJSInterface(Context context) {
        this.context = context;
        gson = new Gson();
    }

    @JavascriptInterface
    public void trackEvent(String eventJson) {

        // Empty input is ignored. Exceptions from parsing or tracking are only logged at debug
        // level and are never thrown back into the page's script.
        if (StringUtil.isEmpty(eventJson)) {
            LOGGER.debug("Empty event json received.");
            return;
        }

        try {
            NUEvent nuEvent = gson.fromJson(eventJson, NUEvent.class);
            NextUser.getTracker().trackEvent(nuEvent);
        } catch (Exception e) {
            LOGGER.debug("Could not track event:", e);
        }

    }
}
