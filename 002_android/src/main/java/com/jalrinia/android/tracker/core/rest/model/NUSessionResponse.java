/*
 * Session-start response whose cookie and workflow fields are filled from the JSON keys named in
 * the Gson annotations. NUSessionTask marks it failed when either cookie is empty.
 */
package com.jalrinia.android.tracker.core.rest.model;

import com.google.gson.annotations.SerializedName;

public class NUSessionResponse extends NUCommunicationResponse {
    @SerializedName("device_cookie")
    public String deviceCookie;

    @SerializedName("session_cookie")
    public String sessionCookie;


    @SerializedName("instant_workflows")
    public String instantWorkflows;

    /**
     * With no SerializedName annotation, Gson matches this field by its Java name.
     */
    public boolean notifications;


    @Override
    public String toString() {
        return "StartSessionJSONResponse{" +
                "device_cookie='" + deviceCookie + '\'' +
                ", session_cookie='" + sessionCookie + '\'' +
                '}';
    }



}
