/*
 * Handles an in-app message's HTML page in a WebView. When a page finishes loading, it injects a
 * bundled JavaScript asset carrying the message's CSS and may register the view and queue the
 * pending-message display task. Every link the page follows is intercepted. A nextuser-scheme link
 * is split into an authority, which picks the action, and query values in a Bundle, both passed to
 * InAppMsgWebViewClientListener. Links with any other scheme go to the listener's URL action.
 */
package com.jalrinia.android.tracker.iam.view.component.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.infrastructure.TaskManager;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgWebView;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgUtil;
import com.jalrinia.android.util.AssetsPropertyReader;
import com.jalrinia.android.util.StringUtil;
import com.jalrinia.android.util.UriUtils;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppMessageWebViewClient extends WebViewClient {
    private static Logger LOGGER = LoggerFactory.getLogger(InAppMessageWebViewClient.class);

    /**
     * Asset holding the script template; String.format fills it with one argument, the Base64 CSS.
     */
    private static final String NEXTUSER_JS_FILE = "nextuser-html-in-app-message-javascript-component.js";
    /**
     * Compared with equals, so the scheme match is case-sensitive, unlike the case-insensitive
     * authority match in NUUrlAuthority.
     */
    private static final String NEXTUSER_IN_APP_MESSAGE_SCHEME = "nextuser";
    private static final String JAVASCRIPT_PREFIX = "javascript:";

    private final InAppMsgWrapper inAppMsgWrapper;
    private InAppMsgWebViewClientListener webViewClientListener;
    private Context context;
    /**
     * When true, a finished page also stores the view on the wrapper and queues
     * DISPLAY_PENDING_IAM.
     */
    private boolean notifyPageLoaded;


    public InAppMessageWebViewClient(final Context context, final InAppMsgWrapper inAppMsgWrapper, final boolean notifyPageLoaded) {
        this.inAppMsgWrapper = inAppMsgWrapper;
        this.context = context;
        this.webViewClientListener = new InAppMsgWebViewClientListener();
        this.notifyPageLoaded = notifyPageLoaded;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        try {
            String javascriptString = AssetsPropertyReader.readFile(context, NEXTUSER_JS_FILE);
            // A missing script, like an IOException below, leads to
            // interactWithDisplayingInAppMsg(null) instead of the script injection.
            if (StringUtil.isEmpty(javascriptString)) {
                InAppMsgUtil.interactWithDisplayingInAppMsg(null);
            } else {
                // NO_WRAP keeps the Base64 text on one line inside the javascript: URL; without
                // CSS, an empty string is formatted in.
                String encoded = "";
                if(!StringUtil.isEmpty(inAppMsgWrapper.getContentHTML().getCss()))
                    encoded = Base64.encodeToString(inAppMsgWrapper.getContentHTML().getCss().getBytes(), Base64.NO_WRAP);
                view.loadUrl(JAVASCRIPT_PREFIX + String.format(javascriptString, encoded));
                if (notifyPageLoaded){
                    // The view is set on the wrapper before the task is submitted, so the wrapper
                    // already holds it when the task is queued.
                    inAppMsgWrapper.setWebView((InAppMsgWebView)view);
                    TaskManager.getInstance().submit(TaskFactory.buildMessageTask(TaskType.DISPLAY_PENDING_IAM));
                }
            }
        } catch (IOException e){
            InAppMsgUtil.interactWithDisplayingInAppMsg(null);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
            // Each branch returns true, so the WebView never navigates by itself; an empty URL is
            // just ignored.
            if(StringUtil.isEmpty(url)) return true;
            Uri uri = Uri.parse(url);
            if(uri == null || StringUtil.isEmpty(uri.getScheme())){
                LOGGER.debug("Invalid url: " + url + ".");
                return true;
            }
            // A URL with any other scheme, such as https, is handed over as the raw URL with no
            // Bundle.
            if(!uri.getScheme().equals(NEXTUSER_IN_APP_MESSAGE_SCHEME)){
                webViewClientListener.onUrlAction(inAppMsgWrapper, url, null);
                LOGGER.debug("Loading Unprepared url: " + url + ".");
                return true;
            }

            Bundle bundle = getBundleFromUrl(url);
            NUUrlAuthority actionAuthority = getAuthority(uri.getAuthority());
            switch (actionAuthority){
                case CLOSE:
                    webViewClientListener.onCloseAction(inAppMsgWrapper, bundle);
                    break;
                case CUSTOM_LINK:
                    webViewClientListener.onUrlAction(inAppMsgWrapper, null, bundle);
                    break;
                case SOCIAL_SHARE:
                    webViewClientListener.onSocialShareAction(inAppMsgWrapper, bundle);
                    break;
                case CUSTOM_EVENT:
                    webViewClientListener.onCustomEventAction(inAppMsgWrapper, bundle);
                    break;
                default:
                    // Reached for UNKNOWN, which covers a null, unmatched or literal unknown
                    // authority.
                    webViewClientListener.onCloseAction(inAppMsgWrapper, null); // Fail on close for a safer approach;
                    LOGGER.debug("Unknown nextuser authority.");
            }
            return true;
        }catch (Exception e){
            // An exception from parsing or from any listener dismisses the message, and navigation
            // is still blocked.
            LOGGER.debug(e.getMessage(), e);
            InAppMsgUtil.dismissDisplayingInAppMsg(true);
            return true;
        }
    }
    @VisibleForTesting
    private static NUUrlAuthority getAuthority(String input) {
        try {
            return NUUrlAuthority.getEnum(input);
        } catch (Exception e) {
            return NUUrlAuthority.UNKNOWN;
        }
    }
    @VisibleForTesting
    private static Bundle getBundleFromUrl(final String url){
        // An empty URL yields an empty Bundle; otherwise each query name read by UriUtils is
        // stored with its String value.
        Bundle queryBundle = new Bundle();
        if(StringUtil.isEmpty(url)) return queryBundle;
        Uri uri = Uri.parse(url);
        Map<String, String> queryParameterMap = UriUtils.getQueryParameters(uri);
        for (String queryKeyName : queryParameterMap.keySet()) {
            String queryValue = queryParameterMap.get(queryKeyName);
            queryBundle.putString(queryKeyName, queryValue);
        }
        return queryBundle;
    }
}
