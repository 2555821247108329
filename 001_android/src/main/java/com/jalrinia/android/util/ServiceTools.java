package com.jalrinia.android.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

/**
 * This class is responsible for operations regarding services.
 *
 */
public class ServiceTools {

	/**
	 * Checks if the given class is a running service in the context.
	 *
	 * @param context Context for checking service.
	 * @param serviceClass Service class to look for
	 * @return boolean <code>true</code> if service instance is running, otherwise <code>false</code>
	 */
	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE removes the result cap, so every service the system reports is
		// checked.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Only fully qualified class names are compared; the package of the running service is
			// not checked.
			if (service.service.getClassName().equals(serviceClass.getName())) {
				return true;
			}
		}
		return false;
	}
}
