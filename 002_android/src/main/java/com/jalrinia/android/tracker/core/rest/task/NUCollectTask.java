/*
 * Sends one tracked object to the collect endpoint as a POST with a JSON string body. The track id
 * and payload are computed inside generateCall rather than in the constructor. Both come from the
 * session config as it is when the call is built. The result is a plain NUCommunicationResponse.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.NUTrackParametersUtil;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class NUCollectTask extends NUPrefetchTask<NUCommunicationResponse> {
    protected static Logger LOGGER = LoggerFactory.getLogger(NUCollectTask.class);

    public NUCollectTask(@NotNull TaskType type, @NotNull Object trackObject, NUSessionConfig config) {
        super(type, trackObject, NUCommunicationResponse.class, config);
    }

    @Override
    protected Call<NUCommunicationResponse> generateCall(NUTrackerService service) {
        // The track id becomes the tid query parameter, and the serialized task type, tracked
        // object and config form the request body.
        String tid = NUTrackParametersUtil.generateTid(config);
        String payload = NUTrackParametersUtil.toJsonString(taskType, trackObject, config);
        return service.collect(tid, payload);
    }
}
