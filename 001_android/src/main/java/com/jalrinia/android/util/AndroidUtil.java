package com.jalrinia.android.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * This class provides util methods regarding Android API.
 *
 */
public class AndroidUtil {

    /**
     * Builds an Intent for an Activity. Will try to use launcher if no
     * specific action is given.
     *
     * @throws NameNotFoundException
     * @param actionName
     *            - value for actionName
     * @param context
     * @return Intent
     */
    public static Intent buildApplicationLaunchIntent(Context context, String actionName)
            throws NameNotFoundException {
        // With no action, the package's launcher intent is used; PackageManager returns null when
        // the app has no launcher activity.
        if (StringUtil.isEmpty(actionName)) {
            return context.getPackageManager().getLaunchIntentForPackage(
                    context.getPackageName());
        } else {
            // A given action yields an implicit intent with no package or component set, so the
            // system decides which activity resolves it.
            Intent intent = new Intent();
            intent.setAction(actionName);

            return intent;
        }
    }

    /**
     * Returns resource reference identifier for a resource.
     *
     * @param context
     * @param resourceName
     *            - resource name
     * @param resourceType
     *            - resource type
     * @return int - resource reference identifier
     */
    public static int getResourceIdByName(Context context, String resourceName,
                                          String resourceType) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when nothing matches, and it searches only this app's own
        // package.
        return context.getResources().getIdentifier(resourceName,
                resourceType, packageName);
    }

    /**
     * Constructs the URI of a resource.
     *
     * @param context
     * @param resourceId
     *            - resource identifier
     * @return Uri
     */
    public static Uri buildResourceURI(Context context, int resourceId) {
        StringBuilder imageURI = new StringBuilder();
        imageURI.append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .append("://").append(context.getPackageName()).append("/")
                .append(resourceId);
        return Uri.parse(imageURI.toString());
    }

    /**
     * Builds the final string for a given resource. If the resource does not
     * contain format specifiers, list's content is ignored.
     *
     * Example: resource - "You are %d days left!", list - "10" -> result:
     * "You are 10 days left!"
     *
     * @param context
     * @param resourceName
     *            - resource name
     * @param list
     *            - parameter list, used in string formatting
     * @return CharSequence
     */
    public static CharSequence buildStringByResourceName(Context context,
                                                         String resourceName, List<String> list) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        int textResourceId = AndroidUtil.getResourceIdByName(context,
                resourceName, "string");
        // Any '%' in the resource is read as a format specifier, so a missing argument throws
        // MissingFormatArgumentException; extra arguments are ignored, and list must be non-null.
        String stringResource = context.getString(textResourceId);
        //format string if needed, does nothing otherwise
        return String.format(stringResource,
                list.toArray(new Object[list.size()]));
    }

    /**
     * Extracts ApplicationInfo from ApplicationPackage and returns its
     * resourceId icon.
     *
     * @param context
     * @throws NameNotFoundException
     * @return ApplicationIcon's resourceId
     */
    public static int getApplicationIconResId(Context context)
            throws NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // NameNotFoundException propagates to the caller; the result is 0 when the application
        // declares no icon.
        ApplicationInfo ai = packageManager.getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        return ai.icon;
    }

    /**
     * Returns connecting application version.
     *
     * @param context
     * @return String
     */
    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (NameNotFoundException e) {
            // An unknown package gives an empty string rather than null, but versionName itself
            // can still be null.
            return "";
        }
    }

    /**
     * Returns connecting application's name.
     *
     * @param context
     * @return String
     */
    public static String getApplicationLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo ai = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            return packageManager.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the MainActivity's launch Intent.
     *
     * @param context
     * @param extras
     *            - extra parameters for the Intent
     * @return Intent
     */
    public static Intent getMainActivityIntent(Context context, Bundle extras) {
        // This requires a launcher activity; otherwise the intent is null and setFlags throws
        // NullPointerException.
        Intent mainActivityIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP with SINGLE_TOP reuses
        // an existing instance, clearing activities above it and delivering the intent to
        // onNewIntent.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (extras != null) {
            mainActivityIntent.putExtras(extras);
        }

        return mainActivityIntent;
    }

    /**
     *
     * Checks if an Activity is registered in AndroidManifest.xml or not.
     *
     * @param context
     * @param activityName
     *            - name of Activity that will be checked
     * @return boolean - <code>true</code> if an Activity is registered
     *         otherwise <code>false</code>
     */
    public static boolean isActivityRegisteredInManifest(Context context, String activityName) {
        try {
            // The name is resolved inside this app's package and must be a fully qualified class
            // name; an unknown name throws and gives false.
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new ComponentName(context, activityName),
                    0);
            if (info != null) {
                return true;
            }

        } catch (NameNotFoundException e) {
            return false;
        }

        return false;
    }

}
