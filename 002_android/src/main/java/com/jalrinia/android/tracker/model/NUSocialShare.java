package com.jalrinia.android.tracker.model;

/**
 * A share asked for by an in-app message, reported to observers as SOCIAL_SHARE.
 */
public class NUSocialShare {

    private final NUSocialNetwork socialNetwork;
    private final String deepLink;

    public NUSocialShare(NUSocialNetwork socialNetwork, String deepLink) {
        this.socialNetwork = socialNetwork;
        this.deepLink = deepLink;
    }

    public NUSocialNetwork getSocialNetwork() {
        return socialNetwork;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
