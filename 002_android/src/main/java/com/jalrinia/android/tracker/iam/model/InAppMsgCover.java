/*
 * Serializable holder of the cover image's url, with one getter.
 */
package com.jalrinia.android.tracker.iam.model;

import java.io.Serializable;

public class InAppMsgCover implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
