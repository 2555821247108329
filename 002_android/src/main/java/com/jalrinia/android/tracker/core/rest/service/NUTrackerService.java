/*
 * Retrofit interface for the tracker endpoints. A GET starts a session from arbitrary query
 * parameters, and a POST sends a string body with the track id as a query parameter. The tasks
 * obtain the implementation through ServiceGenerator.
 */
package com.jalrinia.android.tracker.core.rest.service;

import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.model.NUSessionResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface NUTrackerService {
    /**
     * Initiate the tracker session
     */
    @GET("/sdk.js")
    Call<NUSessionResponse> requestSession(@QueryMap Map<String, String> queryMap);


    @POST("/collect")
    Call<NUCommunicationResponse> collect(@Query("tid") String trackId, @Body String requestPayload);
}
