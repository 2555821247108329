package com.jalrinia.android.tracker.core.rest.model;

/**
 * Response of the in-app message request. The message arrives as a JSON string, parsed later
 * into an InAppMessage.
 */
public class NUInAppMessageResponse extends NUCommunicationResponse {

    private String message;

    /**
     * Required: NURetrofitTask creates empty responses with Class.newInstance().
     */
    public NUInAppMessageResponse() {
    }

    public String getMessage() {
        return message;
    }
}
