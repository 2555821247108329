package com.jalrinia.android.tracker.model;

/**
 * Social networks an HTML in-app message can share to; the page names them by these constants
 * in its nuSocialNetwork parameter.
 */
public enum NUSocialNetwork {
    FACEBOOK, TWITTER, LINKEDIN, GOOGLE_PLUS
}
