package com.jalrinia.android.tracker.core.rest.service;

import com.jalrinia.android.tracker.NUConstants;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.NUInAppMessageResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Push token and in-app message calls to the AI server. Each path names the wid and the device
 * cookie; the bodies are raw Strings already built as JSON.
 */
public interface NUAIService {

    @POST(NUConstants.REGISTER_TOKEN_ENDPOINT)
    Call<NUCommunicationResponse> registerDeviceToken(@Path("wid") String wid, @Path("dc") String deviceCookie, @Body String payload);

    @POST(NUConstants.UNREGISTER_TOKEN_ENDPOINT)
    Call<NUCommunicationResponse> unsubscribeDeviceToken(@Path("wid") String wid, @Path("dc") String deviceCookie);

    @POST(NUConstants.CHECK_ACTION_ENDPOINT)
    Call<NUCommunicationResponse> checkInAppMsgEvent(@Path("wid") String wid, @Path("dc") String deviceCookie, @Body String payload);

    @POST(NUConstants.FETCH_IAM_ENDPOINT)
    Call<NUInAppMessageResponse> requestInAppMsg(@Path("wid") String wid, @Path("dc") String deviceCookie, @Body String payload);
}
