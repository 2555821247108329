package com.jalrinia.android.tracker.iam.view.component.webview;

import android.os.Bundle;

import com.jalrinia.android.tracker.NUActionEvent;
import com.jalrinia.android.tracker.core.NUEngine;
import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.iam.model.InAppMsgAction;
import com.jalrinia.android.tracker.iam.model.InAppMsgClick;
import com.jalrinia.android.tracker.iam.view.InAppMsgWrapper;
import com.jalrinia.android.tracker.iam.view.helper.InAppMsgUtil;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUEventBuilder;
import com.jalrinia.android.tracker.model.NUSocialNetwork;
import com.jalrinia.android.tracker.model.NUSocialShare;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns nextuser-scheme actions into clicks, tracked events or dismissals of the displayed in-app
 * message.
 */
public class InAppMsgWebViewClientListener {
    private static final String QUERY_PARAM_URL = "nuUrl";
    private static final String QUERY_PARAM_DEEP_LINK = "nuDeepLink";
    private static final String QUERY_PARAM_SOCIAL_NETWORK = "nuSocialNetwork";
    private static final String QUERY_PARAM_EVENT = "nuEvent";

    // Methods will be called to handle certain action

    void onCloseAction(final InAppMsgWrapper inAppMsg, Bundle metadata) {
        final InAppMsgClick inAppMsgClick = buildClickConfiguration(InAppMsgAction.DISMISS, metadata);
        InAppMsgUtil.interactWithDisplayingInAppMsg(inAppMsgClick);
    }

    /**
     * Only tracks the event; the message stays displayed.
     */
    void onCustomEventAction(final InAppMsgWrapper inAppMsg, Bundle metadata) {
        NUEvent customEvent = extractCustomEventFromBundle(metadata);
        if(customEvent!=null) {
            NextUser.getTracker().trackEvent(customEvent);
        }

    }

    void onUrlAction(final InAppMsgWrapper inAppMsg, String url, Bundle metadata) {
        InAppMsgClick inAppMsgClick = buildClickConfiguration(InAppMsgAction.URL, metadata);

        // An explicit URL wins over the nuUrl parameter. If neither is present, the message is
        // dismissed instead of clicked.
        if(StringUtil.isEmpty(url)) url = getParamFromBundle(metadata, QUERY_PARAM_URL);
        if(StringUtil.isEmpty(url)) {
            InAppMsgUtil.dismissDisplayingInAppMsg(true);
            return;
        }

        inAppMsgClick.setValue(url);
        InAppMsgUtil.interactWithDisplayingInAppMsg(inAppMsgClick);
    }

    void onSocialShareAction(final InAppMsgWrapper inAppMsg, Bundle metadata) {
        String socialNetwork = getParamFromBundle(metadata, QUERY_PARAM_SOCIAL_NETWORK);
        String deepLink = getParamFromBundle(metadata, QUERY_PARAM_DEEP_LINK);

        // The share event fires when a network is named, with the nuDeepLink given, if any.
        // NUSocialNetwork.valueOf throws on an unknown name, which the caller's catch turns into a
        // dismissal.
        if(!StringUtil.isEmpty(socialNetwork)) {
            onCustomEventAction(inAppMsg, metadata);
            NUEngine.getInstance().notifyObservers(NUActionEvent.SOCIAL_SHARE,
                    new NUSocialShare(NUSocialNetwork.valueOf(socialNetwork), deepLink));
        }
        // The message is dismissed whether or not a share was sent.
        InAppMsgUtil.dismissDisplayingInAppMsg(true);
    }

    /**
     * Build a basic in-app message click object configuration with some track events if needed
     * @param action the action that determine the purpose of the click
     * @param metadata a bundle that can extract an event containing some record about click operation
     * @return a click object contains info about an event to track and action.
     */
    private static InAppMsgClick buildClickConfiguration(final InAppMsgAction action, Bundle metadata){
        final InAppMsgClick inAppMsgClick = new InAppMsgClick();
        inAppMsgClick.setAction(action);
        NUEvent customEvent = extractCustomEventFromBundle(metadata);
        if(customEvent != null){
            inAppMsgClick.setTrackEvents(new ArrayList<NUEvent>());
            inAppMsgClick.getTrackEvents().add(customEvent);
        }
        return inAppMsgClick;
    }

    /**
     * Get a param from a bundle according to a specific key.
     * @param bundle a class contains some key and values.
     * @param param the key that used to extract the value in the bundle
     * @return the found value in the bundle, or null if the bundle is null.
     */
    private static String getParamFromBundle(Bundle bundle, String param){
        if(bundle == null) return null;
        return bundle.getString(param);
    }

    /**
     * nuEvent holds "name,p1,p2", which gives an event named "name" with parameters [p1, p2]. A
     * value made only of commas splits to an empty array and yields no event.
     */
    private static NUEvent extractCustomEventFromBundle(Bundle metadata){
        String customEvent = getParamFromBundle(metadata, QUERY_PARAM_EVENT);
        if(StringUtil.isEmpty(customEvent)) return null;
        final String[] eventArr = customEvent.split(",");
        if(eventArr.length == 0) return null;
        List<String> parameters = new ArrayList<>();
        for (int i = 1; i < eventArr.length; i++) {
            parameters.add(eventArr[i]);
        }
        return new NUEventBuilder(eventArr[0]).build(parameters);

    }
}
