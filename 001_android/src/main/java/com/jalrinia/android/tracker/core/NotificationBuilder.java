/*
 * Builds push notifications from NUNotificationData and keeps a group summary notification, with
 * id Integer.MAX_VALUE, that shows how many notifications are active. getNotificationConfig fills
 * in the channel and group settings from string resources once, and it also loads summaryFormat.
 * updateSummaryNotification formats with summaryFormat, so getNotificationConfig must be called
 * first. buildNotification returns null when the Android config, the notification or a builder is
 * missing, and it wraps any other failure in NUException. Large icons are fetched through an
 * ImageLoader that is created on first use.
 */
package com.jalrinia.android.tracker.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalrinia.android.R;
import com.jalrinia.android.exception.NUException;
import com.jalrinia.android.tracker.FileCache;
import com.jalrinia.android.tracker.core.internal.PreferenceStore;
import com.jalrinia.android.tracker.core.internal.dto.PageCursor;
import com.jalrinia.android.tracker.firebase.configuration.AndroidConfig;
import com.jalrinia.android.tracker.firebase.configuration.AndroidNotification;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.tracker.firebase.configuration.PushNotificationCustomConfiguration;
import com.jalrinia.android.util.AndroidUtil;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds push notifications and their group summary.
 */
public class NotificationBuilder {

    static Logger logger = LoggerFactory.getLogger(NotificationBuilder.class);

    /**
     * Created on the first large-icon request and reused by later notifications.
     */
    private ImageLoader imageLoader;

    private PushNotificationCustomConfiguration notificationConfig;

    /**
     * Set only by getNotificationConfig and used by updateSummaryNotification.
     */
    private String summaryFormat;

    /**
     * Gets active notifications ids.
     *
     * @param context the context
     * @return the active notifications ids
     */
    static Set<String> getActiveNotificationIds(final Context context) {
        final String value = PreferenceStore.getString(context, "active_notifications_ids_key");
        if (StringUtil.isEmpty(value)) {
            return new HashSet<String>();
        } else {
            return new HashSet<String>(Arrays.asList(value.split(",")));
        }
    }

    /**
     * Gets notification config.
     *
     * @param context the context
     * @return the notification config
     */
    final PushNotificationCustomConfiguration getNotificationConfig(final Context context) {
        if (notificationConfig == null) {
            notificationConfig = new PushNotificationCustomConfiguration();

            notificationConfig.setChannelID(context.getString(R.string.pn_channel_name));
            notificationConfig.setChannelDescription(context.getString(R.string.pn_channel_description));
            notificationConfig.setGroupID(context.getString(R.string.nu_notifications_group));
            summaryFormat = context.getString(R.string.pn_summary_format);

        }
        return notificationConfig;
    }

    /**
     * Builds the notification.
     *
     * @param context                  the context
     * @param notificationData         the notification data
     * @param customConfig the notification config
     * @return the notification
     * @throws NUException the nu exception
     */
    final Notification buildNotification(final Context context, final NUNotificationData notificationData, final PushNotificationCustomConfiguration customConfig) throws NUException {
        try {
            final AndroidConfig androidConfig = notificationData.getAndroidConfig();
            // A missing Android config or notification returns null instead of throwing.
            if (androidConfig == null) return null;

            final AndroidNotification androidNotification = androidConfig.getNotification();

            if (androidNotification == null) return null;

            final NotificationCompat.Builder nb = createNotificationBuilder(context, customConfig.getChannelID(), customConfig.getChannelDescription());

            // The builder is null only on Android O and later, when no NotificationManager is
            // available.
            if (nb == null) return null;

            nb.setAutoCancel(true);
            nb.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            nb.setSound(customConfig.getSound() == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : customConfig.getSound());
            // The default vibration pattern has no delay, then three 100 ms pulses separated by
            // 100 ms pauses.
            nb.setVibrate(customConfig.getVibratePattern() == null ? new long[]{0, 100, 100, 100, 100, 100} : customConfig.getVibratePattern());
            nb.setOnlyAlertOnce(true);
            nb.setGroup(customConfig.getGroupID());


            //Setting Default Side Effects
            final List<?> clickedActions = notificationData.getClickedTrackActions();
            // The tag must parse as an int; a non-numeric tag throws, and the catch below wraps it
            // in NUException. The value serves both as the extra and as the PendingIntent request
            // code, so each notification gets its own pending intents.
            final int clickedId = Integer.valueOf(androidNotification.getTag());
            final Intent tapIntent = new Intent(context, NURemoteMessageBroadcastReceiver.class);
            tapIntent.setAction("nu_pn_tap");
            tapIntent.putExtra("deleted_notification_ids_key", clickedId);
            tapIntent.putExtra("notification_track_event_key", GsonUtils.serializeJSONObject(clickedActions));
            nb.setContentIntent(PendingIntent.getBroadcast(context, clickedId, tapIntent, 0));

            final List<?> dismissedActions = notificationData.getDismissedTrackActions();
            // This is the same tag as the tap intent's. The different actions keep the tap and
            // delete PendingIntents apart.
            final int dismissedId = Integer.valueOf(androidNotification.getTag());
            final Intent deleteIntent = new Intent(context, NURemoteMessageBroadcastReceiver.class);
            deleteIntent.setAction("nu_pn_delete");
            deleteIntent.putExtra("deleted_notification_ids_key", dismissedId);
            deleteIntent.putExtra("notification_track_event_key", GsonUtils.serializeJSONObject(dismissedActions));
            nb.setDeleteIntent(PendingIntent.getBroadcast(context, dismissedId, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            // A localisation key, when present, takes precedence over the plain title. The body
            // below follows the same rule.
            nb.setContentTitle(!StringUtil.isEmpty(androidNotification.getTitleLocKey()) ?
                    AndroidUtil.buildStringByResourceName(context, androidNotification.getTitleLocKey(), androidNotification.getTitleLocArgs()) :
                    androidNotification.getTitle());
            final CharSequence body = !StringUtil.isEmpty(androidNotification.getBodyLocKey()) ?
                    AndroidUtil.buildStringByResourceName(context, androidNotification.getBodyLocKey(), androidNotification.getBodyLocArgs()) :
                    androidNotification.getBody();

            nb.setContentText(body);

            // BigTextStyle shows the whole body when the notification is expanded.
            nb.setStyle(new NotificationCompat.BigTextStyle().bigText(body));

            nb.setSmallIcon(getSmallIconResId(context, androidNotification));

            // A large icon is attempted only when the data holds a non-empty big_icon_url. It is
            // sized to large_icon_size in both directions.
            if (androidConfig.getData() != null && androidConfig.getData().containsKey("big_icon_url") && !StringUtil.isEmpty(androidConfig.getData().get("big_icon_url"))) {
                final PageCursor pageCursor = new PageCursor();
                pageCursor.height = context.getResources().getInteger(R.integer.large_icon_size);
                pageCursor.width = context.getResources().getInteger(R.integer.large_icon_size);
                pageCursor.centerInside = true;
                pageCursor.url = androidConfig.getData().get("big_icon_url");

                if (this.imageLoader == null) {
                    this.imageLoader = new ImageLoader(new FileCache(context));
                }

                // A null result, from a failed download or decode, leaves the notification without
                // a large icon.
                final Bitmap bitmap = this.imageLoader.loadBitmap(pageCursor);
                if (bitmap != null) {
                    nb.setLargeIcon(this.imageLoader.loadBitmap(pageCursor));
                }
            }


            // Color is applied only on Lollipop and later. A malformed color string makes
            // parseColor throw, and that ends up as NUException.
            if (!StringUtil.isEmpty(androidNotification.getColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nb.setColor(Color.parseColor(androidNotification.getColor()));
            }

            return nb.build();
        } catch (final Exception e) {
            throw new NUException(e.getMessage(), e);
        }
    }

    /**
     * Uses the drawable named by the notification's icon when there is one. Otherwise it falls
     * back to the application icon.
     */
    private static int getSmallIconResId(Context context, AndroidNotification androidNotification) throws PackageManager.NameNotFoundException {
        if (androidNotification != null && !StringUtil.isEmpty(androidNotification.getIcon())) {
            return AndroidUtil.getResourceIdByName(context, androidNotification.getIcon(), "drawable");
        } else {
            return AndroidUtil.getApplicationIconResId(context);
        }
    }

    /**
     * On Android O and later, the channel is registered on every call, with its ID also used as
     * the visible name, default importance and red lights. On earlier versions the channel ID is
     * only passed to the builder.
     */
    private static NotificationCompat.Builder createNotificationBuilder(final Context context, final String channelId, final String channelDescription) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return null;

            notificationManager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Update summary notification.
     *
     * @param context                the context
     * @param notificationConfig the notification config
     * @param androidNotification     the android notification
     * @throws NUException the nu exception
     */
    final void updateSummaryNotification(final Context context, final PushNotificationCustomConfiguration notificationConfig, final AndroidNotification androidNotification) throws NUException {
        try {

            //need to pause a little bit to be sure that the current sending notification is in cache
            //to be sure that it will be included in counting active notification for summary
            Thread.sleep(100);

             int count = 0;


            //counting the active notifications
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    final StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                    boolean foundSummary = false;
                    //look for the summary notification
                    for (StatusBarNotification notification : notifications) {
                        // The summary has the fixed id Integer.MAX_VALUE. For example, four active
                        // notifications including the summary give a count of 3.
                        if (notification.getId() == Integer.MAX_VALUE) {
                            foundSummary = true;
                            break;
                        }
                    }
                    if(foundSummary) {
                        //the summary itself is not counted
                        count = notifications.length - 1;
                    } else {
                        count = notifications.length;
                    }
                }
            } else {
                count = getActiveNotificationIds(context).size();
            }

            //updating summary in group if exists
            final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            // With nothing active, any summary that is left is cancelled.
            if (count > 0) {
                // The count fills the format's single argument, so a count of 3 is passed as "3".
                final String description = String.format(summaryFormat, String.valueOf(count));

                final NotificationCompat.Builder nb = createNotificationBuilder(context, notificationConfig.getChannelID(), notificationConfig.getChannelDescription());
                // If no builder can be made, the method returns without posting or cancelling
                // anything.
                if (nb == null) return;

                nb.setSmallIcon(getSmallIconResId(context, androidNotification));
                //summary text
                nb.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(description));

                nb.setGroup(notificationConfig.getGroupID());

                // Because the summary shares the group ID of the individual notifications, the
                // system can bundle them under it.
                nb.setGroupSummary(true);

                // The fixed id means each update replaces the previous summary and does not add a
                // new one.
                notificationManagerCompat.notify(Integer.MAX_VALUE, nb.build());
            } else {
                notificationManagerCompat.cancel(Integer.MAX_VALUE);
            }
        } catch (final Exception e) {
            throw new NUException(e.getMessage(), e);
        }
    }

}
