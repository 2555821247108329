/*
 * Builds a WebView for an HTML in-app message and loads the message's HTML into it when run. The
 * constructor only stores the state and context, and all work happens in run, which creates a view
 * and so belongs on the UI thread. run requires a state whose hasHtml is set, because
 * getContentHtml returns null otherwise.
 */
package com.jalrinia.android.tracker.iam.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;

import com.jalrinia.android.tracker.iam.bridge.JsBridge;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgChromeClient;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgWebView;
import com.jalrinia.android.tracker.iam.view.component.webclient.InAppMsgWebViewClient;
import com.jalrinia.android.util.StringUtil;

public final class WebViewLoader implements Runnable {


    final Context context;
    final InAppMsgState state;

    public WebViewLoader(InAppMsgState source, Context context) {
        this.state = source;
        this.context = context;
    }

    @Override
    public void run() {
        InAppMsgWebView webView = new InAppMsgWebView(this.context);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDisplayZoomControls(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new InAppMsgChromeClient(webView));
        // Scripts in the page reach the bridge under the name "nuInternalBridge".
        webView.addJavascriptInterface(new JsBridge(webView.getContext()), "nuInternalBridge");
        webView.setWebViewClient(new InAppMsgWebViewClient(webView.getContext(), state));


        String data = null;
        String base = StringUtil.isEmpty(data) ? null : "file://" + data + "/";

        // The HTML is passed as a string with its MIME type and encoding, and no history URL is
        // given.
        webView.loadDataWithBaseURL(base, state.getContentHtml().getHtml(), "text/html", "utf-8", null);
    }
}
