/*
 * These tests drive the library's push handling end to end under Robolectric. Each test opens a
 * session with initialize() and builds a payload with push(). It hands that payload to the
 * Firebase messaging service, to the notifications manager's onFCMPush, or as a broadcast to the
 * older receiver, then reads the tray through the shadow NotificationManager. The payload names
 * the events "delivered", "clicked" and "dismissed", and tracked() counts the server's collect
 * requests whose a0 equals one of them. shown() and tracked() poll through await, because
 * notifications and requests arrive from background work.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrinia.android.R;
import com.jalrinia.android.tracker.firebase.NUFirebaseMessagingService;
import com.jalrinia.android.tracker.model.NUNotification;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushNotificationTest extends TrackerTestBase {

    @Test
    public void aPushIsShownInTheTray() {
        String deviceCookie = initialize();
        // A 4x4 solid blue PNG is served at /icon.png so the push's big_icon_url can be
        // downloaded; the large-icon check later reads pixel (0,0) back as blue.
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putFile("/icon.png", png.toByteArray());

        // The numeric tag "7" becomes the notification id, which is why shown(7) finds it.
        Robolectric.setupService(NUFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(push("7", server.url() + "/icon.png")));

        Notification notification = shown(7);
        // The title is not sent as text: it is the pn_summary_format resource formatted with the
        // payload's single argument "3".
        assertEquals("3 new notifications", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // The payload names its small icon "nextuser_iam_close_icon", and the notification must
        // carry the drawable resource of that name.
        assertEquals(R.drawable.nextuser_iam_close_icon, notification.getSmallIcon().getResId());
        // The payload's "#FF0000" is parsed into the notification colour, Color.RED.
        assertEquals(Color.RED, notification.color);
        assertEquals(Color.BLUE, ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap().getPixel(0, 0));
        // Besides id 7, a group summary is posted under id Integer.MAX_VALUE, and its
        // FLAG_GROUP_SUMMARY bit must be set.
        assertTrue((shown(Integer.MAX_VALUE).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        await(() -> tracked(deviceCookie, "delivered") == 1);
    }

    @Test
    public void onFCMPushReturnsOrShowsTheNotification() {
        String deviceCookie = initialize();

        NUNotification notification = NextUser.getNotificationsManager().onFCMPush(push("8", ""), true);
        assertEquals("8", notification.getAndroidConfig().getNotification().getTag());
        assertEquals("clicked", notification.getClickedEvents().get(0).getEventName());
        assertEquals("dismissed", notification.getDismissedEvents().get(0).getEventName());
        await(() -> tracked(deviceCookie, "delivered") == 1);

        NextUser.getNotificationsManager().onFCMPush(push("9", ""), false);
        assertEquals("Hello", shown(9).extras.getString(Notification.EXTRA_TEXT));
        await(() -> tracked(deviceCookie, "delivered") == 2);
    }

    @Test
    public void aTapOpensTheAppAndTracksTheClick() throws Exception {
        String deviceCookie = initialize();
        ComponentName launcher = playTheAppsLauncher();
        Robolectric.setupService(NUFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push("7", "")));

        // Sending the content intent is how the test acts out the user's tap.
        shown(7).contentIntent.send();

        await(() -> tracked(deviceCookie, "clicked") == 1);
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void aDismissalWithoutSessionOpensOneAndTracksIt() throws Exception {
        String deviceCookie = initialize();
        Robolectric.setupService(NUFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push("7", "")));
        Notification notification = shown(7);
        // Waiting for the group summary as well lets all posting finish before restart() tears the
        // library down.
        shown(Integer.MAX_VALUE);
        await(() -> tracked(deviceCookie, "delivered") == 1);
        // A new process: the app starts the tracker, and its session is not open yet.
        restart();
        NextUser.getTracker().initialize(app);

        // The delete intent was taken from the notification posted before the restart. networkUp()
        // is never called afterwards, so the dismissed request can only follow a session that the
        // dismissal path opens itself.
        notification.deleteIntent.send();

        await(() -> tracked(deviceCookie, "dismissed") == 1);
    }

    @Test
    public void theOlderReceiverShowsTapsAndDismisses() {
        String deviceCookie = initialize();
        ComponentName launcher = playTheAppsLauncher();

        // The older receiver takes the raw next_user JSON under data_message_key for a show. For a
        // tap or a delete it takes, under notification_track_event_key, a JSON array of the events
        // to track.
        app.sendBroadcast(older("nu_pn_show").putExtra("data_message_key", push("5", "").get("next_user")));
        assertEquals("Hello", shown(5).extras.getString(Notification.EXTRA_TEXT));
        await(() -> tracked(deviceCookie, "delivered") == 1);

        app.sendBroadcast(older("nu_pn_tap").putExtra("notification_track_event_key", "[{\"eventName\":\"clicked\"}]"));
        await(() -> tracked(deviceCookie, "clicked") == 1);
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        app.sendBroadcast(older("nu_pn_delete").putExtra("notification_track_event_key", "[{\"eventName\":\"dismissed\"}]"));
        await(() -> tracked(deviceCookie, "dismissed") == 1);
    }

    @Test
    public void faultyPushesShowWhatTheyCan() {
        String deviceCookie = initialize();
        NUFirebaseMessagingService service = Robolectric.setupService(NUFirebaseMessagingService.class);
        Map<String, String> noNextUser = Collections.singletonMap("other", "x");

        service.onMessageReceived(new RemoteMessage(noNextUser));
        // A message without the next_user key shows nothing, and onFCMPush returns null for it.
        assertNull(NextUser.getNotificationsManager().onFCMPush(noNextUser, true));
        // A tag that is no number shows nothing; an icon that cannot be downloaded is left out.
        service.onMessageReceived(new RemoteMessage(push("seven", "")));
        // /missing.png is never put on the server, so the icon download fails but the notification
        // is still posted.
        service.onMessageReceived(new RemoteMessage(push("6", server.url() + "/missing.png")));

        assertNull(shown(6).getLargeIcon());
        // Two delivered requests come from the "seven" and "6" pushes; the message without
        // next_user carries no events. The tray then holds notification 6 and the group summary
        // only.
        await(() -> tracked(deviceCookie, "delivered") == 2);
        assertEquals(2, tray().size());
    }

    private Intent older(String action) {
        // setClass makes the broadcast explicit, so it reaches NUNotificationsBroadcastReceiver
        // whatever its action.
        return new Intent(action).setClass(app, NUNotificationsBroadcastReceiver.class);
    }

    private ComponentName playTheAppsLauncher() {
        // Registers com.example.MainActivity with a MAIN/LAUNCHER filter in the shadow package
        // manager, so the app's launch lookup resolves to it.
        ComponentName launcher = new ComponentName(app, "com.example.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    private static Map<String, String> push(String tag, String iconUrl) {
        // The tag and icon URL are spliced into the JSON without escaping, so callers pass plain
        // values; an empty URL stands for a push with no icon.
        return Collections.singletonMap("next_user", "{\"type\":\"REMOTE_NOTIFICATION\","
                + "\"_notification\":{\"notification\":{\"tag\":\"" + tag + "\",\"color\":\"#FF0000\","
                + "\"icon\":\"nextuser_iam_close_icon\",\"titleLocKey\":\"pn_summary_format\",\"titleLocArgs\":[\"3\"],"
                + "\"body\":\"Hello\"},\"data\":{\"big_icon_url\":\"" + iconUrl + "\"}},"
                + "\"_delivered\":[{\"eventName\":\"delivered\"}],\"_clicked\":[{\"eventName\":\"clicked\"}],"
                + "\"_dismissed\":[{\"eventName\":\"dismissed\"}]}");
    }

    private Notification shown(int id) {
        // If id never appears in the tray, await fails the test after its ten seconds.
        await(() -> tray().getNotification(id) != null);
        return tray().getNotification(id);
    }

    private ShadowNotificationManager tray() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
