/*
 * Holds optional push-notification settings as a plain mutable bean: a channel ID and description,
 * a group ID, a sound Uri, a vibration pattern and a delete PendingIntent. Every field starts as
 * null, and each setter stores the given value with no checks, so callers must handle unset
 * values.
 */
package com.jalrinia.android.tracker.firebase.configuration;

import android.app.PendingIntent;
import android.net.Uri;

import java.io.Serializable;

public class PushNotificationCustomConfiguration implements Serializable {


    private String channelID;
    private String channelDescription;
    private String groupID;
    private Uri sound;
    private long[] vibratePattern;
    private PendingIntent deleteIntent;

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public Uri getSound() {
        return sound;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public long[] getVibratePattern() {
        return vibratePattern;
    }

    /**
     * The array reference is kept as passed, so later changes to the caller's array show through
     * getVibratePattern.
     */
    public void setVibratePattern(long[] vibratePattern) {
        this.vibratePattern = vibratePattern;
    }

    public PendingIntent getDeleteIntent() {
        return deleteIntent;
    }

    public void setDeleteIntent(PendingIntent deleteIntent) {
        this.deleteIntent = deleteIntent;
    }

}
