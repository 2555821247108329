package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalrinia.android.tracker.iam.jsinterface.InAppMsgHtmlJSInterface;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.component.webview.InAppMessageWebViewClient;
import com.jalrinia.android.util.StringUtil;

/**
 * The web view of an HTML in-app message. It is built and loaded before the message is shown, and
 * the HTML layout takes it once the page has loaded.
 */
public class InAppMsgWebView extends WebView {

    public InAppMsgWebView(Context context) {
        super(context);
    }

    /**
     * Loads the message's HTML on a transparent background. When the page has finished, the web
     * view client injects the script asset, hands this view to the wrapper and asks for the message
     * to be displayed. A non-empty baseDir is the folder relative links of the page resolve in.
     */
    public void load(InAppMsgWrapper wrapper, String baseDir) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setBackgroundColor(Color.TRANSPARENT);
        addJavascriptInterface(new InAppMsgHtmlJSInterface(getContext()), "nuInternalBridge");
        setWebViewClient(new InAppMessageWebViewClient(getContext(), wrapper, true));

        String baseUrl = StringUtil.isEmpty(baseDir) ? null : "file://" + baseDir + "/";
        loadDataWithBaseURL(baseUrl, wrapper.getContentHTML().getHtml(), "text/html", "utf-8", null);
    }
}
