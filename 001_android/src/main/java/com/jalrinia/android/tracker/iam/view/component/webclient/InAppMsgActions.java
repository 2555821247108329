/*
 * Turns the parameters of an in-app message link into actions. Each entry point builds an optional
 * tracking event from the "nuEvent" parameter. It then either hands a click carrying that event to
 * InAppMsgActionHandler or sends the event straight to the tracker. The event string is
 * comma-separated: the first item names the event and the rest become tags.
 */
package com.jalrinia.android.tracker.iam.view.component.webclient;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalrinia.android.tracker.core.NextUser;
import com.jalrinia.android.tracker.iam.model.InAppMsgAction;
import com.jalrinia.android.tracker.iam.model.InAppMsgClick;
import com.jalrinia.android.tracker.iam.view.util.InAppMsgActionHandler;
import com.jalrinia.android.tracker.model.NUEvent;
import com.jalrinia.android.tracker.model.NUEventBuilder;
import com.jalrinia.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class InAppMsgActions {

    /**
     * The event parsed from the parameters, if any, is attached to the DISMISS click instead of
     * being tracked here.
     */
    static void dismiss(@Nullable Bundle params) {
        InAppMsgActionHandler.handleClick(buildClick(InAppMsgAction.DISMISS, params));
    }

    static void trackCustomEvent(@Nullable Bundle params) {
        NUEvent event = buildEvent(params);
        if (event != null) {
            NextUser.getTracker().trackEvent(event);
        }
    }

    static void openUrl(@Nullable String actionUrl, @Nullable Bundle params) {
        InAppMsgClick click = buildClick(InAppMsgAction.URL, params);
        // An explicit action URL takes priority, and only a null or empty one falls back to the
        // "nuUrl" parameter, so openUrl(null, params) reads the target from the query.
        String url = StringUtil.isEmpty(actionUrl) ? getParam(params, "nuUrl") : actionUrl;

        // With no URL from either source the message is dismissed instead of sending a URL click,
        // so an event in params is not passed on.
        if (StringUtil.isEmpty(url)) {
            InAppMsgActionHandler.handleDismiss(true);
            return;
        }

        click.setValue(url);
        InAppMsgActionHandler.handleClick(click);
    }

    @Nullable
    static String getParam(@Nullable Bundle params, @NonNull String key) {
        return params == null ? null : params.getString(key);
    }

    @NonNull
    private static InAppMsgClick buildClick(
            @NonNull InAppMsgAction action,
            @Nullable Bundle params) {
        InAppMsgClick click = new InAppMsgClick();
        click.setAction(action);

        NUEvent event = buildEvent(params);
        if (event != null) {
            click.setTrackEvents(new ArrayList<>());
            click.getTrackEvents().add(event);
        }

        return click;
    }

    @Nullable
    private static NUEvent buildEvent(Bundle params) {
        String eventString = getParam(params, "nuEvent");
        if (StringUtil.isEmpty(eventString)) {
            return null;
        }

        // For "purchase,vip,promo" this gives the name "purchase" and the tags [vip, promo]. A
        // string of only commas splits to an empty array, hence the length check.
        String[] eventArgs = eventString.split(",");
        if (eventArgs.length == 0) {
            return null;
        }

        List<String> tags = new ArrayList<>();
        for (int i = 1; i < eventArgs.length; ++i) {
            tags.add(eventArgs[i]);
        }

        return new NUEventBuilder(eventArgs[0]).build(tags);
    }
}
