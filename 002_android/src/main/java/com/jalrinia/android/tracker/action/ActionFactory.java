/*
 * Builds a UriAction from a URL string or a parsed Uri, returning null instead of an action when
 * the string is empty or the Uri is null.
 */
package com.jalrinia.android.tracker.action;

import android.net.Uri;
import android.os.Bundle;

import com.jalrinia.android.tracker.Channel;
import com.jalrinia.android.util.StringUtil;

public class ActionFactory {
    public static UriAction createUriActionFromUrlString(String url, Bundle extras, boolean openInWebView, Channel channel) {
        if (!StringUtil.isEmpty(url)) {
            // Uri.parse does not validate its input, so malformed text still yields an action.
            Uri uri = Uri.parse(url);
            return createUriActionFromUri(uri, extras, openInWebView, channel);
        }
        return null;
    }

    public static UriAction createUriActionFromUri(Uri uri, Bundle extras, boolean openInWebView, Channel channel) {
        UriAction action = null;
        if(uri != null){
            action = new UriAction(uri, extras, openInWebView, channel);
        }
        return action;
    }
}
