/*
 * Sends a tracking event to NUTrackerService.collect, with a plain NUCommunicationResponse as the
 * result type. createCall builds the tracking id and the request body from the task type, payload
 * and client info through TrackingPayloads, so one task class serves different event types.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.TrackingPayloads;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class CollectTask extends BaseTrackerTask {

    protected static Logger logger = LoggerFactory.getLogger(CollectTask.class);

    public CollectTask(@NotNull TaskType taskType, @NotNull Object payload, ClientInfo clientInfo) {
        super(taskType, payload, NUCommunicationResponse.class, clientInfo);
    }

    @Override
    public final Call createCall(Object service) {
        return ((NUTrackerService) service).collect(TrackingPayloads.buildTrackingId(clientInfo),
                TrackingPayloads.buildRequestBody(taskType, payload, clientInfo));
    }
}
