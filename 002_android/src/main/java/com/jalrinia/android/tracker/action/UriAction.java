package com.jalrinia.android.tracker.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalrinia.android.activity.NextUserWebViewActivity;
import com.jalrinia.android.tracker.Channel;
import com.jalrinia.android.tracker.deeplink.DeepLink;
import com.jalrinia.android.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a link: in the library's web view activity, or in the app or browser that handles it.
 */
public class UriAction {

    private static Logger LOGGER = LoggerFactory.getLogger(UriAction.class);

    private static final int FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    private final Uri uri;
    private final Bundle extras;
    private final boolean openInWebView;
    /**
     * The channel the link came through.
     */
    private final Channel channel;

    public UriAction(Uri uri, Bundle extras, boolean openInWebView, Channel channel) {
        this.uri = uri;
        this.extras = extras;
        this.openInWebView = openInWebView;
        this.channel = channel;
    }

    /**
     * A local uri (no scheme, or file) opens nothing. A remote uri to be opened in the web view
     * starts NextUserWebViewActivity with the extras and the link as its "url" extra; any other
     * uri starts the activity that resolves it, the app's own first, and nothing when none does.
     */
    public void execute(Context context) {
        if (FileUtils.isLocalUri(uri)) {
            return;
        }
        if (openInWebView && FileUtils.isRemoteUri(uri)) {
            Intent intent = new Intent(context, NextUserWebViewActivity.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.putExtra(NextUserWebViewActivity.EXTRA_URL, uri.toString());
            intent.setFlags(FLAGS);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LOGGER.debug("NextUserWebViewActivity not opened successfully.", e);
            }
        } else {
            Intent intent = DeepLink.createIntent(context, uri, extras);
            intent.setFlags(FLAGS);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LOGGER.debug("Could not find appropriate activity to open for deep link " + uri + ".");
            } else {
                context.startActivity(intent);
            }
        }
    }
}
