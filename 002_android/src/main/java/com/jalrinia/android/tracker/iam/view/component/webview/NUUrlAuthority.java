/*
 * Names the authority part of nextuser-scheme links, with each constant holding the string it
 * matches.
 */
package com.jalrinia.android.tracker.iam.view.component.webview;

import com.jalrinia.android.tracker.IEnum;

public enum NUUrlAuthority implements IEnum<String> {
    CLOSE("nuClose"),
    CUSTOM_LINK("nuCustomLink"),
    SOCIAL_SHARE("nuSocialShare"),
    CUSTOM_EVENT("nuCustomEvent"),
    UNKNOWN("unknown");

    private final String value;

    NUUrlAuthority(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
    /**
     * The match ignores case, so NUCLOSE gives CLOSE; a null or unmatched value throws
     * IllegalArgumentException, and unknown returns UNKNOWN.
     */
    public static NUUrlAuthority getEnum(String value) {
        if (value == null)
            throw new IllegalArgumentException();
        for (NUUrlAuthority api : NUUrlAuthority.values()) {
            if (value.equalsIgnoreCase(api.getValue()))
                return api;
        }
        throw new IllegalArgumentException();
    }
}
