/*
 * Serializable Record enum of platforms, each with a fixed label, such as IOS labelled "Mac OS".
 */
package com.jalrinia.android.tracker.core.internal.enums;

import com.jalrinia.android.tracker.Record;

import java.io.Serializable;

public enum Platform implements Record, Serializable {

    ANDROID("Android"), IOS("Mac OS");

    public final String label;

    Platform(String label) {
        this.label = label;
    }
}
