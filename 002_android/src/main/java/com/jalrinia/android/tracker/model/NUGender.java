/*
 * Two gender values; reordering the constants changes their ordinal values.
 */
package com.jalrinia.android.tracker.model;

public enum NUGender {
    MALE, FEMALE
}
