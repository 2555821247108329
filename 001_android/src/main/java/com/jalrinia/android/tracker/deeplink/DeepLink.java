/*
 * Holds a deep link URI with handled and inApp flags, and builds a VIEW intent for a URI that
 * prefers this app when several activities match.
 */
package com.jalrinia.android.tracker.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeepLink {

    public static Logger logger = LoggerFactory.getLogger(DeepLink.class);

	public Uri uri;

	public final Bundle extras;

	public boolean handled;

	/**
	 * Whether a remote link opens in the app's own web view; false unless set.
	 */
	public boolean inApp;

    private final int flags;

	/**
	 * Extras start null and handled starts false; flags is kept as passed.
	 */
	public DeepLink(@NonNull Uri uri, int flags) {
		this.uri = uri;
		this.extras = null;
		this.handled = false;
		this.flags = flags;
	}

    public static Intent createIntent(Context context, Uri uri, Bundle extras) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if(extras != null){
        	intent.putExtras(extras);
        }

        // With several handlers, prefer this app's own activity
        List<ResolveInfo> resolvedActivities = context.getPackageManager()
                .queryIntentActivities(intent, 0);

        // With zero or one handler, the intent stays unpinned and the system picks. With several,
        // such as a browser and this app, it is pinned to this package, or left open if none of
        // them belong to it.
        if (resolvedActivities.size() > 1) {
        	for (ResolveInfo info : resolvedActivities) {
        		if (info.activityInfo.packageName.equals(context.getPackageName())) {
					logger.debug("Setting deep link activity to " + info.activityInfo.packageName + ".");
        			intent.setPackage(info.activityInfo.packageName);
        			break;
        		}
        	}
        }

        return intent;
    }
}
