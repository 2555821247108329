package com.jalrinia.android.tracker.firebase.configuration;

import java.io.Serializable;
import java.util.List;

/**
 * Content of a push notification. The tag must be a decimal int: it is the notification id. A
 * title or body localisation key, with its format arguments, wins over the literal text.
 */
public class AndroidNotification implements Serializable {

    private String tag;
    private String color;
    private String icon;
    private String title;
    private String body;
    private String titleLocKey;
    private List<String> titleLocArgs;
    private String bodyLocKey;
    private List<String> bodyLocArgs;

    public String getTag() {
        return tag;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTitleLocKey() {
        return titleLocKey;
    }

    public List<String> getTitleLocArgs() {
        return titleLocArgs;
    }

    public String getBodyLocKey() {
        return bodyLocKey;
    }

    public List<String> getBodyLocArgs() {
        return bodyLocArgs;
    }
}
