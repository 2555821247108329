/*
 * Drives the web view that shows an HTML in-app message. When a page finishes loading it injects a
 * JavaScript component read from assets, passing in the message CSS as Base64. It then marks the
 * message prepared and posts a pending-display task. Every link the page tries to open is
 * intercepted: links outside the nextuser scheme become URL clicks, and nextuser links are routed
 * by their authority to close, open a link, share or track an event. An exception while handling a
 * link dismisses the message.
 */
package com.jalrinia.android.tracker.iam.view.component.webclient;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrinia.android.infrastructure.EventBus;
import com.jalrinia.android.infrastructure.EventFactory;
import com.jalrinia.android.tracker.NUActionEvent;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.TrackerManager;
import com.jalrinia.android.tracker.iam.view.InAppMsgState;
import com.jalrinia.android.tracker.iam.view.LoadState;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgActionHandler;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgWebView;
import com.jalrinia.android.tracker.model.NUSocialNetwork;
import com.jalrinia.android.tracker.model.NUSocialShare;
import com.jalrinia.android.util.AssetsPropertyReader;
import com.jalrinia.android.util.StringUtil;
import com.jalrinia.android.util.UriUtils;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InAppMsgWebViewClient extends WebViewClient {

    @NonNull
    private static Logger logger = LoggerFactory.getLogger(InAppMsgWebViewClient.class);

    /**
     * Set in the constructor and only read in onPageFinished, so each finished page load repeats
     * the prepare step.
     */
    private boolean pendingPrepare;

    @NonNull
    private final InAppMsgState message;

    private InAppMsgActions actions;

    private Context context;

    public InAppMsgWebViewClient(@NonNull Context context, @NonNull InAppMsgState message) {
        this.message = message;
        this.context = context;
        this.actions = new InAppMsgActions();
        this.pendingPrepare = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            String jsFile = AssetsPropertyReader.readFile(
                    this.context, "nextuser-html-in-app-message-javascript-component.js");
            // A missing or empty script asset goes to handleClickConfiguration(null) and returns
            // before the message is marked prepared. An IOException while reading the asset does
            // the same.
            if (StringUtil.isEmpty(jsFile)) {
                InAppMsgActionHandler.handleClickConfiguration(null);
                return;
            }

            String encodedCss = "";
            if (!StringUtil.isEmpty(this.message.getContentHtml().getCss())) {
                encodedCss = Base64.encodeToString(this.message.getContentHtml().getCss().getBytes(), Base64.NO_WRAP);
            }
            // The asset is used as a format string, and its argument is the Base64 CSS or an empty
            // string when the message has no CSS. NO_WRAP keeps the encoded text free of line
            // breaks inside the javascript: URL.
            String jsSnippet = String.format(jsFile, encodedCss);
            view.loadUrl("javascript:" + jsSnippet);

            if (this.pendingPrepare) {
                // The cast requires the client to be attached to an InAppMsgWebView. The view and
                // PREPARED state are stored on the shared message state before DISPLAY_PENDING_IAM
                // is posted.
                this.message.webView = (InAppMsgWebView) view;
                this.message.loadState = LoadState.PREPARED;
                EventBus.getInstance().post(EventFactory.create(TaskType.DISPLAY_PENDING_IAM));
            }
        } catch (IOException e) {
            InAppMsgActionHandler.handleClickConfiguration(null);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        /*
            URL FORMAT:
                ANDROID: nextuser://<authority>?<param_key>=<param_value>
                authority: nuClose, nuCustomLink, nuSocialShare, nuCustomEvent
         */
        try {
            // Every path returns true, so the web view itself never navigates; each URL is handled
            // here or dropped.
            if (StringUtil.isEmpty(url)) {
                return true;
            }

            Uri uri = Uri.parse(url);

            if (uri == null || StringUtil.isEmpty(uri.getScheme())) {
                logger.debug("Invalid url: " + url + ".");
                return true;
            }

            // An https address, for example, goes to openUrl as the action URL with null params,
            // so it becomes a URL click with no tracking event.
            if (!uri.getScheme().equals("nextuser")) {
                InAppMsgActions.openUrl(url, null);
                logger.debug("Loading Unprepared url: " + url + ".");
                return true;
            }

            Bundle params = parseQuery(url);
            String socialNetwork, deepLink;
            // Authorities are matched ignoring case. A missing or unrecognised authority becomes
            // UNKNOWN and falls to the default branch, which dismisses without an event.
            UrlAuthority authority = parseAuthority(uri.getAuthority());
            switch (authority) {
                case CLOSE:
                    InAppMsgActions.dismiss(params);
                    break;
                case CUSTOM_LINK:
                    InAppMsgActions.openUrl(null, params);
                    break;
                case SOCIAL_SHARE:
                    socialNetwork = InAppMsgActions.getParam(params, "nuSocialNetwork");
                    deepLink = InAppMsgActions.getParam(params, "nuDeepLink");
                    // Only a non-empty nuSocialNetwork tracks the event and notifies share
                    // observers. The event is tracked before valueOf, which throws for a name that
                    // is not an NUSocialNetwork constant; the outer catch then dismisses.
                    if (!StringUtil.isEmpty(socialNetwork)) {
                        InAppMsgActions.trackCustomEvent(params);
                        TrackerManager.getInstance().notifyObservers(NUActionEvent.SOCIAL_SHARE,
                                new NUSocialShare(NUSocialNetwork.valueOf(socialNetwork), deepLink));
                    }
                    InAppMsgActionHandler.handleDismiss(true);
                    break;
                case CUSTOM_EVENT:
                    // Only the event is tracked; no dismiss or click is sent for this authority.
                    InAppMsgActions.trackCustomEvent(params);
                    break;
                default:
                    InAppMsgActions.dismiss(null);
                    logger.debug("Unknown nextuser authority.");
                    break;
            }
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            InAppMsgActionHandler.handleDismiss(true);
        }

        return true;
    }

    @VisibleForTesting
    private static UrlAuthority parseAuthority(String authority) {
        UrlAuthority result;
        try {
            result = UrlAuthority.fromLabel(authority);
        } catch (Exception e) {
            return UrlAuthority.UNKNOWN;
        }

        return result;
    }

    @VisibleForTesting
    private static Bundle parseQuery(String url) {
        // Copies each query parameter into the Bundle as a string, so a nuClose link with
        // nuEvent=a,b would map nuEvent to "a,b".
        Bundle bundle = new Bundle();

        if (StringUtil.isEmpty(url)) {
            return bundle;
        }

        Uri uri = Uri.parse(url);
        Map<String, String> queryParameters = UriUtils.getQueryParameters(uri);
        for (String key : queryParameters.keySet()) {
            bundle.putString(key, queryParameters.get(key));
        }

        return bundle;
    }
}
