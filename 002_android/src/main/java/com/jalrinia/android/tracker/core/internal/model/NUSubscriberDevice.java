/*
 * Holds device and app attributes and has only setters, no getters, so its values leave the object
 * only by reading its fields directly.
 */
package com.jalrinia.android.tracker.core.internal.model;

/**
 * The device and app, sent as "sd". NUTrackParametersUtil.formatNUSubscriberDevice sends every
 * declared field as name=value, so this class holds nothing else.
 */
public class NUSubscriberDevice {

    /**
     * Adding, renaming or removing any field here changes what is sent, because every declared
     * field is sent by its name.
     */
    private String trackingSource;
    private String trackingVersion;
    private String os;
    private String osVersion;
    private String deviceModel;
    /**
     * The two booleans default to false and the Strings to null until their setters run, so an
     * unset boolean cannot be told apart from false.
     */
    private boolean mobile;
    private boolean tablet;
    private String browser;
    private String browserVersion;
    private String resolution;

    public void setTrackingSource(String trackingSource) {
        this.trackingSource = trackingSource;
    }

    public void setTrackingVersion(String trackingVersion) {
        this.trackingVersion = trackingVersion;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public void setTablet(boolean tablet) {
        this.tablet = tablet;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
