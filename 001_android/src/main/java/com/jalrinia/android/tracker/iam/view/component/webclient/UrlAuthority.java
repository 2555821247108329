/*
 * Lists the authorities a nextuser link can carry, each with its label, and maps a label back to
 * its constant ignoring case.
 */
package com.jalrinia.android.tracker.iam.view.component.webclient;

import android.support.annotation.NonNull;

import com.jalrinia.android.tracker.Record;

public enum UrlAuthority implements Record<String> {
    CLOSE("nuClose"),
    CUSTOM_LINK("nuCustomLink"),
    SOCIAL_SHARE("nuSocialShare"),
    CUSTOM_EVENT("nuCustomEvent"),
    UNKNOWN("unknown");

    private final String label;

    UrlAuthority(String label) {
        this.label = label;
    }

    @NonNull
    public static UrlAuthority fromLabel(String label) {
        // Both a null label and a label that matches no constant throw IllegalArgumentException,
        // while the literal "unknown" returns UNKNOWN.
        if (label == null) {
            throw new IllegalArgumentException();
        }

        for (UrlAuthority authority : UrlAuthority.values()) {
            if (label.equalsIgnoreCase(authority.label)) {
                return authority;
            }
        }

        throw new IllegalArgumentException();
    }
}
