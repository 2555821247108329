/*
 * End-to-end tests of in-app messages. push stores the message JSON on the server under its sha,
 * and pushSha hands that sha to the Firebase messaging service. The library is then expected to
 * fetch the message, cache it by id, drop the sha from its list and queue the message as pending
 * in the display manager. show resumes a new activity and drives the main looper until the message
 * fragment is attached. The tests then read and click its views and check the actions collected
 * under a0 and the intents started. cache() and display() reach the managers through the NUEngine
 * singleton.
 */
package com.jalrinia.android.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrinia.android.R;
import com.jalrinia.android.infrastructure.TaskFactory;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.NUActionEvent;
import com.jalrinia.android.tracker.firebase.NUFirebaseMessagingService;
import com.jalrinia.android.tracker.iam.jsinterface.InAppMsgHtmlJSInterface;
import com.jalrinia.android.tracker.iam.view.InAppMsgFragment;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapperState;
import com.jalrinia.android.tracker.iam.view.component.InAppMsgWebView;
import com.jalrinia.android.tracker.model.NUSocialNetwork;
import com.jalrinia.android.tracker.model.NUSocialShare;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * In-app messages from the push that names them to what the screen shows and the server hears.
 * Message JSON is written with ' for ".
 */
public class InAppMessageTest extends TrackerTestBase {

    /**
     * Every message carries these tracking parameters, so each lifecycle action is expected as the
     * action name followed by them, for example "_displayed,c7,m7".
     */
    private static final String PARAMS = "'nuTrackingParams':'c7,m7'";

    @Test
    public void aPushedShaIsFetchedCachedAndShownOverTheNextActivityAsSkinny() throws Exception {
        String dc = initialize();
        push("sha-1", "'id':7,'type':'SKINNY','position':'TOP','displayLimit':2,"
                + "'showDismiss':true,'body':{'title':{'text':'Hello'},'content':{'text':'Skinny text'},"
                + "'cover':{'url':'" + cover("/skinny.png") + "'}},'interactions':{" + PARAMS + "}");
        // Receipt is reported as _delivered before anything is shown.
        collected(dc, "a0", "_delivered,c7,m7");
        // The displayLimit from the JSON is kept in the message cached under id 7.
        assertEquals(2, cache().fetchMessage(7).getDisplayLimit());
        // The sha leaves the pending sha list once its message has been fetched.
        await(() -> cache().fetchShaList().isEmpty());

        Activity activity = show();
        // A skinny message is expected to show the mask, the title as secondary header, the text,
        // the cover image, and the close arrow because showDismiss is true.
        assertNotNull(activity.findViewById(R.id.in_app_msg_mask));
        assertEquals("Hello", text(activity, R.id.nextuser_iam_secondary_header));
        assertEquals("Skinny text", text(activity, R.id.nextuser_iam_text));
        assertNotNull(((ImageView) activity.findViewById(R.id.nextuser_iam_image)).getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextuser_iam_arrow_close_button).getVisibility());
        // _displayed is expected only after show has let the display time pass.
        collected(dc, "a0", "_displayed,c7,m7");
    }

    @Test
    public void aModalShowsItsPartsAndItsButtonOpensItsDeepLink() throws Exception {
        String dc = initialize();
        // Registers LinkActivity for the shop scheme so the deep link below has an activity to
        // resolve to.
        ComponentName offers = handles("shop");
        push("sha-2", "'id':8,'type':'MODAL','displayLimit':1,'showDismiss':true,'body':{'header':{'text':'Offer'},"
                + "'title':{'text':'Half price'},'content':{'text':'Today only'},'cover':{'url':'" + cover("/modal.png")
                + "'},'footer':[{'text':'See it'},{'text':'Later'}]},'interactions':{" + PARAMS + ",'click0':"
                + "{'action':'DEEP_LINK','value':'shop://offer/8','trackEvents':[{'eventName':'opened','parameters':['8']}]}}");
        Activity activity = show();

        assertEquals("Offer", text(activity, R.id.nextuser_iam_main_header_text));
        assertEquals("Half price", text(activity, R.id.nextuser_iam_secondary_header));
        assertEquals("Today only", text(activity, R.id.nextuser_iam_text));
        assertNotNull(((ImageView) activity.findViewById(R.id.nextuser_iam_image)).getDrawable());
        // Footer entry 0 fills button one and entry 1 fills button two; click0 is the action of
        // button one.
        assertEquals("Later", text(activity, R.id.nextuser_iam_button_two));
        assertEquals("See it", text(activity, R.id.nextuser_iam_button_one));
        // One click is expected to start the deep link, track the click's own event "opened,8",
        // report both _dismissed and _clicked, and remove the fragment.
        activity.findViewById(R.id.nextuser_iam_button_one).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("shop://offer/8"), started.getData());
        assertEquals(offers, started.resolveActivity(app.getPackageManager()));
        collected(dc, "a0", "opened,8");
        collected(dc, "a0", "_dismissed,c7,m7");
        collected(dc, "a0", "_clicked,c7,m7");
        assertNull(fragment(activity));
    }

    @Test
    public void aFullMessageShowsItsPartsAndATapOnItOpensItsLink() throws Exception {
        initialize();
        // Registers LinkActivity for https so the URL action's intent resolves to it.
        ComponentName browser = handles("https");
        push("sha-3", "'id':9,'type':'FULL','displayLimit':1,'body':{'title':{'text':'New season'},"
                + "'content':{'text':'Come and see'},'cover':{'url':'" + cover("/full.png") + "'},"
                + "'footer':[{'text':'Go'}]},'interactions':{" + PARAMS + ",'click':"
                + "{'action':'URL','value':'https://shop.example/season'}}");
        Activity activity = show();

        assertEquals("New season", text(activity, R.id.nextuser_iam_secondary_header));
        assertEquals("Go", text(activity, R.id.nextuser_iam_button_one));
        assertNotNull(((ImageView) activity.findViewById(R.id.nextuser_iam_image)).getDrawable());
        // For a FULL message the unnumbered 'click' action answers a tap on the message body, here
        // its text view. It opens the URL and closes the message.
        activity.findViewById(R.id.nextuser_iam_text).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://shop.example/season"), started.getData());
        assertEquals(browser, started.resolveActivity(app.getPackageManager()));
        assertNull(fragment(activity));
    }

    @Test
    public void eachDismissalCountsTheDisplayLimitDownAndAtZeroTheMessageIsDropped() throws Exception {
        String dc = initialize();
        push("sha-4", "'id':10,'type':'SKINNY','position':'BOTTOM','displayLimit':2,"
                + "'showDismiss':true,'body':{'title':{'text':'Twice'},'content':{'text':'at most'}},'interactions':{"
                + PARAMS + ",'dismiss':{'action':'DISMISS','trackEvents':[{'eventName':'closed'}]}}");
        // The header arrow holder is the dismiss control. Tapping it tracks the 'dismiss'
        // interaction's event "closed" and the _dismissed action.
        show().findViewById(R.id.nextuser_iam_header_arrow_holder).performClick();
        collected(dc, "a0", "closed");
        collected(dc, "a0", "_dismissed,c7,m7");
        // Worked count: the displayLimit of 2 becomes 1 after the first dismissal.
        await(() -> cache().fetchMessage(10).getDisplayLimit() == 1);

        // The second dismissal takes the limit to 0, and the message must then leave the cache
        // entirely.
        showAgain().findViewById(R.id.nextuser_iam_header_arrow_holder).performClick();
        await(() -> cache().fetchMessage(10) == null);
    }

    @Test
    @Config(shadows = LoadingWebView.class)
    public void anHtmlMessageShowsItsPageWithTheScriptAndItsLinksAct() throws Exception {
        String dc = initialize();
        ComponentName offers = handles("shop");
        List<Object> shares = new ArrayList<>();
        // Collects the objects of SOCIAL_SHARE events so the share's network and link can be
        // checked below.
        NextUser.getTracker().registerObserver((event, object, success) -> {
            if (event == NUActionEvent.SOCIAL_SHARE) shares.add(object);
        });
        // The page's only link uses the nextuser scheme, which the message's WebView client
        // intercepts.
        String html = "<html><body><a href=nextuser://nuClose>x</a></body></html>";
        push("sha-5", "'id':11,'type':'MODAL','displayLimit':3,'body':{'contentHTML':{'html':'" + html
                + "','css':'a{color:red}'}},'interactions':{" + PARAMS + "}");
        Activity activity = show();

        WebView page = page(activity);
        assertTrue(page instanceof InAppMsgWebView);
        // The html is loaded as given, while the css is carried Base64-encoded (NO_WRAP) inside a
        // javascript: URL loaded afterwards.
        assertEquals(html, shadowOf(page).getLastLoadDataWithBaseURL().data);
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:(function"));
        assertTrue(script.contains(Base64.encodeToString("a{color:red}".getBytes(), Base64.NO_WRAP)));
        ((InAppMsgHtmlJSInterface) shadowOf(page).getJavascriptInterface("nuInternalBridge"))
                .trackEvent("{\"eventName\":\"bridged\",\"parameters\":[\"h\"]}");
        // A JSON event handed to the bridge registered as nuInternalBridge is tracked as its
        // eventName followed by its parameters.
        collected(dc, "a0", "bridged,h");
        // nuCustomEvent tracks its nuEvent value and leaves the message open, as the fragment
        // check below shows.
        click(page, "nextuser://nuCustomEvent?nuEvent=liked,h");
        collected(dc, "a0", "liked,h");
        assertNotNull(fragment(activity));
        // nuSocialShare tracks its event and reports an NUSocialShare built from nuSocialNetwork
        // and nuDeepLink to observers, then closes the message.
        click(page, "nextuser://nuSocialShare?nuSocialNetwork=TWITTER&nuDeepLink=shop://offer/11&nuEvent=shared,h");
        collected(dc, "a0", "shared,h");
        assertEquals(NUSocialNetwork.TWITTER, ((NUSocialShare) shares.get(0)).getSocialNetwork());
        assertEquals("shop://offer/11", ((NUSocialShare) shares.get(0)).getDeepLink());
        assertNull(fragment(activity));

        // A displayLimit of 3 allows two more showings, one for each remaining link kind.
        Activity second = showAgain();
        // nuCustomLink opens nuUrl in a matching activity and closes the message.
        click(page(second), "nextuser://nuCustomLink?nuUrl=shop://offer/11");
        assertEquals(offers, shadowOf(second).getNextStartedActivity().resolveActivity(app.getPackageManager()));
        assertNull(fragment(second));

        Activity third = showAgain();
        // nuClose tracks its nuEvent before closing the message.
        click(page(third), "nextuser://nuClose?nuEvent=closed,h");
        collected(dc, "a0", "closed,h");
        assertNull(fragment(third));
    }

    @Test
    public void aMessageWithNoContentIsNotShownAndAnUnknownShaIsFetchedOnceTheServerKnowsIt() throws Exception {
        String dc = initialize();
        // Message 12 has a title but no content text; it is expected to be cached but never shown.
        server.putMessage("sha-6", message("sha-6", "'id':12,'type':'MODAL','body':{'title':{'text':'Only a title'}},"
                + "'interactions':{" + PARAMS + "}"));
        pushSha("sha-6");
        // The server has no message for sha-7 yet, so it cannot be fetched now.
        pushSha("sha-7");
        // Expected state: message 12 is cached, sha-6 is off the list, and only the unknown sha-7
        // remains on it.
        await(() -> cache().fetchMessage(12) != null && Collections.singletonList("sha-7").equals(cache().fetchShaList()));

        // Once the server holds sha-7, its message becomes the one shown: show finds message 13,
        // not 12.
        server.putMessage("sha-7", message("sha-7", "'id':13,'type':'MODAL','displayLimit':1,"
                + "'body':{'title':{'text':'Late'},'content':{'text':'but here'},'footer':[{'text':'Where'}]},"
                + "'interactions':{" + PARAMS + ",'click0':{'action':'DEEP_LINK','value':'nowhere://x',"
                + "'trackEvents':[{'eventName':'lost'}]}}"));
        Activity activity = show();
        assertEquals("Late", text(activity, R.id.nextuser_iam_secondary_header));
        activity.findViewById(R.id.nextuser_iam_button_one).performClick();
        collected(dc, "a0", "lost");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(fragment(activity));
    }

    @Test
    public void aMessageWithoutInteractionsIsShownAndTracked() throws Exception {
        String dc = initialize();
        // There is no interactions block, so the lifecycle actions are sent bare, without c7,m7.
        push("sha-8", "'id':14,'type':'SKINNY','position':'TOP','displayLimit':1,'showDismiss':true,"
                + "'body':{'title':{'text':'Plain'},'content':{'text':'no interactions'}}");
        Activity activity = show();
        assertEquals("Plain", text(activity, R.id.nextuser_iam_secondary_header));
        collected(dc, "a0", "_displayed");

        activity.findViewById(R.id.nextuser_iam_header_arrow_holder).performClick();
        collected(dc, "a0", "_dismissed");
        assertNull(fragment(activity));
    }

    @Test
    public void aSecondDisplayRequestWithinTheDelayShowsTheMessageOnce() throws Exception {
        initialize();
        push("sha-9", "'id':15,'type':'SKINNY','position':'TOP','displayLimit':1,"
                + "'body':{'title':{'text':'Once'},'content':{'text':'only'}},'interactions':{" + PARAMS + "}");
        // Set up without running the looper, so the resumed activity's delayed display request is
        // still waiting.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Waits until the pending message has been prepared for display.
        await(() -> display().getPendingInAppMsg().getState() == InAppMsgWrapperState.PREPARED);
        // as the dispatcher's request, arriving while the resumed activity's one still waits
        display().onTaskSuccess(TaskFactory.buildMessageTask(TaskType.DISPLAY_PENDING_IAM));
        // Three seconds of main-looper time let both delayed requests run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int masks = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            // Counts mask views among the decor view's direct children; two requests must still
            // add only one.
            if (root.getChildAt(i).getId() == R.id.in_app_msg_mask) masks++;
        }
        assertEquals(1, masks);
        assertEquals(1, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void aDismissalWithNothingQueuedDoesNotWaitForTheNextMessage() throws Exception {
        initialize();
        push("sha-10", "'id':16,'type':'SKINNY','position':'TOP','displayLimit':1,'showDismiss':true,"
                + "'body':{'title':{'text':'Bye'},'content':{'text':'now'}},'interactions':{" + PARAMS + "}");
        show().findViewById(R.id.nextuser_iam_header_arrow_holder).performClick();
        // Reflection reads the display manager's private workerThread, the dispatcher that waits
        // for pending messages.
        Thread dispatcher = (Thread) field(NUInAppMsgDisplayManager.class, "workerThread").get(display());
        // With nothing pending after the dismissal, the dispatcher is expected to be parked in
        // WAITING.
        await(() -> display().getPendingInAppMsg() == null && dispatcher.getState() == Thread.State.WAITING);

        // a second tracked finish, as the main thread runs it
        Thread dismissal = new Thread((Runnable) field(NUInAppMsgDisplayManager.class, "dismissOperation").get(display()));
        // Runs the private dismissOperation a second time on its own thread.
        dismissal.start();
        dismissal.join(5000);
        // A five-second join followed by isAlive being false shows the call returned rather than
        // blocking until a next message arrived.
        assertFalse(dismissal.isAlive());
    }

    @Test
    public void aFragmentMadeWithNothingPendingRemovesItself() {
        initialize();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as Android does when it makes the activity's fragments again
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new InAppMsgFragment()).commit();
        // One second of looper time lets the commit and the fragment's own removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The fragment, added while no message was pending, must have removed itself.
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    /** Plays the WebView, which finishes loading the page it is given (but runs no script). */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Enables the shadow's client page-load callbacks only around this call. A data load
            // therefore reports started and finished, while other loads, such as the javascript:
            // URL, report nothing.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            performNoPageLoadClientCallbacks();
        }
    }

    /** An activity of the app that opens links. */
    public static class LinkActivity extends Activity {
    }

    /**
     * Registers LinkActivity with a VIEW filter in the DEFAULT category for one scheme. DEFAULT is
     * needed for implicit intents of that scheme to resolve to the returned component.
     */
    private ComponentName handles(String scheme) {
        ComponentName component = new ComponentName(app, LinkActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Plays the operator and Firebase: hands the server the message, then pushes its sha; waits till it is queued. */
    private void push(String sha, String fields) {
        server.putMessage(sha, message(sha, fields));
        pushSha(sha);
        // Waiting for the pending message means later steps find it fetched and queued.
        await(() -> display().getPendingInAppMsg() != null);
    }

    private void pushSha(String sha) {
        // The push data carries, under the key next_user, a MOBILE_IN_APP_MSG_NOTIFICATION that
        // names the sha.
        RemoteMessage message = new RemoteMessage(Collections.singletonMap("next_user",
                json("{'type':'MOBILE_IN_APP_MSG_NOTIFICATION','sha_key':'" + sha + "'}")));
        // The service is created through Robolectric and given the message directly.
        Robolectric.buildService(NUFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /** Lets the display delay pass till the message shows over a newly resumed activity, and a user reads it. */
    private static Activity show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        await(() -> {
            // Each poll advances the main looper by 500 ms so delayed display posts run, until the
            // fragment is attached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return fragment(activity) != null;
        });
        // The fragment counts a display once 500 ms have passed on the main looper, and a dismissal
        // once they have passed on the wall clock.
        long shown = System.currentTimeMillis();
        // 600 ms exceeds the 500 ms on both clocks, so the display and any later dismissal both
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> System.currentTimeMillis() - shown > 600);
        return activity;
    }

    /** After a dismissal: the next resumed activity shows the cached message again. */
    private static Activity showAgain() {
        // The display manager must clear its pending message before a new activity can be given
        // the message again.
        await(() -> display().getPendingInAppMsg() == null);
        return show();
    }

    private static WebView page(Activity activity) {
        // An HTML message's WebView is the first child of the nextuser_iam_html container.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.nextuser_iam_html)).getChildAt(0);
    }

    /** Follows a link of the page as the WebView does. */
    private static void click(WebView page, String url) {
        // The client must claim the nextuser URL by returning true; idle then runs what it posted
        // to the main thread.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static InAppMsgFragment fragment(Activity activity) {
        // Idles first so pending fragment transactions are committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (InAppMsgFragment) activity.getFragmentManager().findFragmentById(R.id.in_app_msg_mask);
    }

    private static NUIAMCacheManager cache() {
        return NUEngine.getInstance().getManager(NUIAMCacheManager.class);
    }

    private static NUInAppMsgDisplayManager display() {
        return NUEngine.getInstance().getManager(NUInAppMsgDisplayManager.class);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Also asserts the view is visible, so a hidden part fails even when its text is set.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private static String cover(String path) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 20 RGB PNG, served by the server, so the cover URL yields a drawable.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        server.putFile(path, png.toByteArray());
        return server.url() + path;
    }

    /** The operator's message JSON, which carries its sha as its storage identifier. */
    private static String message(String sha, String fields) {
        // Example: sha "sha-1" with fields "'id':7" becomes {"storageIdentifier":"sha-1","id":7}.
        // json replaces every single quote, including any inside texts.
        return json("{'storageIdentifier':'" + sha + "'," + fields + "}");
    }

    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }
}
