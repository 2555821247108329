/*
 * Builds tray notifications from push message data and keeps a group summary notification in step
 * with how many of the app's notifications are showing. A message's tag is parsed as the integer
 * notification id. The same id is also the PendingIntent request code for the tap and dismiss
 * broadcasts to NURemoteMessageBroadcastReceiver. addNotificationToTray builds and posts a
 * notification and then refreshes the summary, and onNotificationDeletedFromTray refreshes it
 * after a dismissal. Below Android M the shown ids are kept as a comma-separated string in shared
 * preferences, because the system list of active notifications is only read from M on. The default
 * configuration and the summary format are loaded lazily and cached in fields.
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
import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.NUFileCache;
import com.jalrinia.android.tracker.core.internal.NUSharedPreferences;
import com.jalrinia.android.tracker.core.internal.configuration.ImageConfiguration;
import com.jalrinia.android.tracker.firebase.configuration.AndroidConfig;
import com.jalrinia.android.tracker.firebase.configuration.AndroidNotification;
import com.jalrinia.android.tracker.firebase.configuration.NUNotificationData;
import com.jalrinia.android.tracker.firebase.configuration.PushNotificationCustomConfiguration;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.util.AndroidUtil;
import com.jalrinia.android.util.GsonUtils;
import com.jalrinia.android.util.StringUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUNotificationsProcessor {
    static Logger LOGGER = LoggerFactory.getLogger(NUNotificationsProcessor.class);
    /**
     * The summary is posted under the largest int id, apart from tag-derived ids, so it can be
     * updated, cancelled and left out of the visible count on its own.
     */
    private static final int NOTIFICATION_GROUP_SUMMARY_ID = Integer.MAX_VALUE;
    private static final String BIG_ICON_URL_KEY = "big_icon_url";
    /**
     * Preference key holding the comma-separated notification ids used for counting below Android
     * M.
     */
    private static final String ACTIVE_NOTIFICATIONS_IDS_KEY = "active_notifications_ids_key";
    /**
     * Intent extra that carries the notification id to the tap and dismiss broadcasts;
     * onNotificationDeletedFromTray reads it back.
     */
    private static final String NOTIFICATION_ID_KEY = "deleted_notification_ids_key";
    public static final String NOTIFICATION_TRACK_EVENT_KEY = "notification_track_event_key";
    private NUImageManager imageManager;

    /**
     * Format for the summary text with one placeholder for the count. Only getNUPNConfiguration
     * sets it, so that method must have run before updateNotificationSummary formats with it.
     */
    private String summaryStringFormat;


    private PushNotificationCustomConfiguration nuPNConfig;


    /**
     * Builds without posting, using a configuration supplied by the caller. It returns null when
     * the message has no Android config or notification block, or when no builder could be made,
     * and it logs any failure before rethrowing it.
     */
    Notification buildNUNotification(Context context, NUNotificationData message, PushNotificationCustomConfiguration config) throws NUException{
        try {
            return createSystemNotification(context, message, config);
        }
        catch (NUException ex) {
            LOGGER.error(ex.getMessage(), ex);
            throw ex;
        }
    }


    /**
     * Failures are logged rather than thrown, so a malformed message is simply not shown.
     */
    void addNotificationToTray(Context context, NUNotificationData message) {
        try {
            Notification notification = createSystemNotification(context, message, getNUPNConfiguration(context));
            if(notification == null) {
                return;
            }

            // createSystemNotification already parsed this same tag successfully, so this parse
            // cannot fail once a notification was returned.
            int notificationID = Integer.parseInt(message.getAndroidConfig().getNotification().getTag());

            // Only older releases need the id recorded here, since from M on the count comes from
            // NotificationManager.getActiveNotifications.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                pushNotificationId(context, notificationID);
            }

            NotificationManagerCompat mgrCompat = NotificationManagerCompat.from(context);
            mgrCompat.notify(notificationID, notification);
            // The summary is refreshed after the post so that the new notification is included in
            // the count.
            updateNotificationSummary(context, getNUPNConfiguration(context), message.getAndroidConfig().getNotification());
        } catch (NUException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Returns a new mutable set on each call. A missing or empty stored value gives an empty set,
     * and duplicates collapse, so "5,7,5" gives {5, 7}.
     */
    Set<String> getActiveNotificationsSet(Context context) {
        String activeNotificationsIds = NUSharedPreferences.readString(context, ACTIVE_NOTIFICATIONS_IDS_KEY, null);
        if(StringUtil.isEmpty(activeNotificationsIds)) {
            return new HashSet<>();
        }

        return new HashSet<>(Arrays.asList(activeNotificationsIds.split(",")));
    }

    /**
     * Read-modify-write of the stored list; adding an id that is already present leaves it
     * unchanged.
     */
    private void pushNotificationId(Context context, int id) {
        final Set<String> activeNotifications = getActiveNotificationsSet(context);
        activeNotifications.add(String.valueOf(id));
        String activesStr = StringUtil.join(activeNotifications, ",");
        NUSharedPreferences.writeString(context, ACTIVE_NOTIFICATIONS_IDS_KEY, activesStr);
    }

    private void removeNotificationId(Context context, int id) {
        final Set<String> activeNotifications = getActiveNotificationsSet(context);
        activeNotifications.remove(String.valueOf(id));
        NUSharedPreferences.writeString(context, ACTIVE_NOTIFICATIONS_IDS_KEY, StringUtil.join(activeNotifications, ","));
    }

    /**
     * Creates the default configuration once from string resources and caches it, and caches the
     * summary format at the same time; later calls return the same object and ignore the context.
     */
    PushNotificationCustomConfiguration getNUPNConfiguration(Context context) {
        if(nuPNConfig == null) {
            nuPNConfig = new PushNotificationCustomConfiguration();
            nuPNConfig.setChannelID(context.getString(R.string.pn_channel_name));
            nuPNConfig.setChannelDescription(context.getString(R.string.pn_channel_description));
            nuPNConfig.setGroupID(context.getString(R.string.nu_notifications_group));
            summaryStringFormat = context.getString(R.string.pn_summary_format);
        }

        return nuPNConfig;
    }


    /**
     * Any exception from parsing the tag, serializing track actions, resolving resources, loading
     * the icon or parsing the color is wrapped in NUException.
     */
    private Notification createSystemNotification(Context context, NUNotificationData message, PushNotificationCustomConfiguration config) throws NUException {
        try {

            AndroidConfig androidConfig = message.getAndroidConfig();
            if(androidConfig == null) {
                return null;
            }

            AndroidNotification androidNotification = androidConfig.getNotification();
            if(androidNotification == null) {
                return null;
            }

            NotificationCompat.Builder builder = createNotificationBuilder(context, config.getChannelID(), config.getChannelDescription());
            if(builder == null) {
                return null;
            }


            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            // With no custom sound, the system default notification ringtone is used.
            builder.setSound(config.getSound() == null
                    ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    : config.getSound()
            );

            // Android vibration patterns start with a delay and then alternate on and off
            // durations in milliseconds, so the default is no delay followed by three 100 ms
            // pulses separated by two 100 ms pauses.
            builder.setVibrate(
                    config.getVibratePattern() == null
                            ? new long[]{0, 100, 100, 100, 100, 100}
                            : config.getVibratePattern()
            );

            // Updates posted under the same id alert only the first time.
            builder.setOnlyAlertOnce(true);
            builder.setGroup(config.getGroupID());


            // Integer.parseInt throws on a non-numeric tag, and the catch below turns that into
            // NUException.
            PendingIntent contentIntent = createContentIntent(context, message.getClickedTrackActions(), Integer.parseInt(androidNotification.getTag()));
            builder.setContentIntent(contentIntent);
            PendingIntent deleteIntent = createDeleteIntent(context, message.getDismissedTrackActions(), Integer.parseInt(androidNotification.getTag()));
            builder.setDeleteIntent(deleteIntent);

            CharSequence contentTitle = createContentTitle(context, androidNotification);
            builder.setContentTitle(contentTitle);

            CharSequence contentText = createContentText(context, androidNotification);
            builder.setContentText(contentText);

            // Big text style shows the full body when the notification is expanded, instead of a
            // single truncated line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));

            int smallIcon = createSmallIconResourceId(context, androidNotification);
            builder.setSmallIcon(smallIcon);

            // A large icon is loaded only when the data map holds a non-empty big_icon_url; if no
            // bitmap can be created, the notification goes out without one.
            if (androidConfig.getData() != null && androidConfig.getData().containsKey(BIG_ICON_URL_KEY) && !StringUtil.isEmpty(androidConfig.getData().get(BIG_ICON_URL_KEY))) {
                ImageConfiguration imageConfiguration = new ImageConfiguration();
                // Width and height come from the same resource, so the image is fitted inside a
                // square.
                imageConfiguration.setHeight(context.getResources().getInteger(R.integer.large_icon_size));
                imageConfiguration.setWidth(context.getResources().getInteger(R.integer.large_icon_size));
                imageConfiguration.setCenterInside(true);
                imageConfiguration.setUrl(androidConfig.getData().get(BIG_ICON_URL_KEY));

                NUImageManager imageManager = getImageManager(context);
                Bitmap bigIconBitmap = imageManager.createImageBitmap(imageConfiguration);
                if (bigIconBitmap != null) {
                    builder.setLargeIcon(imageManager.createImageBitmap(imageConfiguration));
                }
            }


            if(!StringUtil.isEmpty(androidNotification.getColor())) {
                // The accent color is applied only on Lollipop and later. Color.parseColor throws
                // on an unrecognized string, which ends up as NUException.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(Color.parseColor(androidNotification.getColor()));
                }
            }



            return builder.build();


        } catch (Exception ex) {
            throw new NUException(ex.getMessage(), ex);
        }
    }

    /**
     * A named icon is resolved as a drawable resource of the app. A null notification, as passed
     * after a dismissal, or an empty icon name falls back to the application icon.
     */
    private int createSmallIconResourceId(Context context, AndroidNotification notification) throws PackageManager.NameNotFoundException {

        return notification != null && !StringUtil.isEmpty(notification.getIcon())
                ? AndroidUtil.getResourceIdByName(context, notification.getIcon(), "drawable")
                : AndroidUtil.getApplicationIconResId(context);
    }


    /**
     * A localization key takes precedence: the string resource of that name is built with the
     * given arguments; otherwise the literal body is used.
     */
    private CharSequence createContentText(Context context, AndroidNotification notification) {
        return !StringUtil.isEmpty(notification.getBodyLocKey())
                ? AndroidUtil.buildStringByResourceName(context, notification.getBodyLocKey(), notification.getBodyLocArgs())
                : notification.getBody();


    }

    /**
     * Uses the same precedence as createContentText, with the title key, its arguments and the
     * literal title.
     */
    private CharSequence createContentTitle(Context context, AndroidNotification notification) {

        return !StringUtil.isEmpty(notification.getTitleLocKey())
                ? AndroidUtil.buildStringByResourceName(context, notification.getTitleLocKey(), notification.getTitleLocArgs())
                : notification.getTitle();

    }

    /**
     * The tap broadcast carries the notification id and the clicked track actions serialized to
     * JSON. It uses the id as request code so that each notification gets its own PendingIntent.
     */
    private PendingIntent createContentIntent(Context context, List<NUEvent> trackActions, int id) throws JSONException{
        Intent intent = new Intent(context, NURemoteMessageBroadcastReceiver.class);

        intent.setAction(NUConstants.ACTION_NOTIFICATION_TAP);
        intent.putExtra(NOTIFICATION_ID_KEY, id);
        intent.putExtra(NOTIFICATION_TRACK_EVENT_KEY,
                GsonUtils.serializeJSONObject(trackActions));

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this id, so the tap
        // broadcast carries the latest extras.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * PendingIntents are matched by request code and by intent fields including the action. So
     * this dismiss intent and the tap intent for the same id stay separate, even though both use
     * the id as request code.
     */
    private PendingIntent createDeleteIntent(Context context, List<NUEvent> trackActions, int id) throws JSONException{
        Intent intent = new Intent(context, NURemoteMessageBroadcastReceiver.class);

        intent.setAction(NUConstants.ACTION_NOTIFICATION_DELETE);
        intent.putExtra(NOTIFICATION_ID_KEY, id);
        intent.putExtra(NOTIFICATION_TRACK_EVENT_KEY,
                GsonUtils.serializeJSONObject(trackActions));

        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * From Android O a channel must exist before posting, so the channel is created on every call,
     * with the id doubling as its visible name; creating a channel that already exists is allowed.
     * Returns null only when the notification service is unavailable, and callers then skip
     * posting.
     */
    private NotificationCompat.Builder createNotificationBuilder(Context context, String channelID, String channelDescription) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, channelID,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);

            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mgr == null) {
                return null;
            }
            else {
                mgr.createNotificationChannel(channel);
            }
        }

        return new NotificationCompat.Builder(context, channelID);

    }

    /**
     * After a dismissal the notification argument is null, which makes the summary use the
     * application icon.
     */
    void updateNotificationSummary(Context context, PushNotificationCustomConfiguration config, AndroidNotification notification) throws NUException {
        try {
            Thread.sleep(100);
            int numberOfNotifications = getNumberOfVisibleNotifications(context);
            NotificationManagerCompat mgrCompat = NotificationManagerCompat.from(context);
            // For example, with two notifications shown the summary text is the format filled with
            // "2"; when none remain, the summary is cancelled.
            if (numberOfNotifications >= 1) {
                String notificationContent = String.format(summaryStringFormat,  String.valueOf(numberOfNotifications));
                NotificationCompat.Builder builder = createNotificationBuilder(context, config.getChannelID(), config.getChannelDescription());
                if(builder == null) {
                    return;
                }

                builder.setSmallIcon(createSmallIconResourceId(context, notification));
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .setSummaryText(notificationContent));
                builder.setGroup(config.getGroupID());
                // Marking it as group summary under the same group id makes the system bundle the
                // group's notifications beneath it.
                builder.setGroupSummary(true);

                mgrCompat.notify(NOTIFICATION_GROUP_SUMMARY_ID, builder.build());
            } else {
                mgrCompat.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
            }
        } catch (Exception ex) {
            throw new NUException(ex.getMessage(), ex);
        }

    }

    /**
     * From M on, counts the app's active notifications as reported by the system and subtracts one
     * when the summary is among them, so three active including the summary gives 2; an
     * unavailable service gives 0. Below M the count is the size of the stored id set.
     */
    private int getNumberOfVisibleNotifications(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mgr == null) {
                return 0;
            }
            else {
                StatusBarNotification[] activeNotifications = mgr.getActiveNotifications();
                for(StatusBarNotification notification : activeNotifications) {
                    if(notification.getId() == NOTIFICATION_GROUP_SUMMARY_ID) {
                        return activeNotifications.length - 1;
                    }
                }

                return activeNotifications.length;
            }
        }
        else {
            return getActiveNotificationsSet(context).size();
        }

    }

    /**
     * Created lazily on the first big-icon download and reused afterwards, with a file cache built
     * from the first context it receives.
     */
    private NUImageManager getImageManager(Context context) {
        if(imageManager == null) {
            imageManager = new NUImageManager(new NUFileCache(context));
        }

        return imageManager;
    }


    /**
     * Below M, the dismissed id is removed from the stored set before the summary is recounted; an
     * intent without the id extra only triggers the recount.
     */
    void onNotificationDeletedFromTray(Context context, Intent intent) {
        try {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey(NOTIFICATION_ID_KEY)) {
                    int toRemoveId = intent.getExtras().getInt(NOTIFICATION_ID_KEY);

                    removeNotificationId(context, toRemoveId);
                }
            }

            // getNUPNConfiguration runs first here, which also loads the summary format that the
            // update needs.
            updateNotificationSummary(context, getNUPNConfiguration(context), null);
        } catch (NUException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

}
