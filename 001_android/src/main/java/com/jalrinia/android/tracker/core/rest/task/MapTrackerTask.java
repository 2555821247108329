/*
 * Base for tracker tasks whose request is a map of strings. createCall asks TrackingPayloads to
 * turn the task type, payload and client info into key-value pairs. It copies them into a new
 * HashMap and hands that map, with the cast tracker service, to the subclass's buildCall.
 * Subclasses only choose which NUTrackerService endpoint to call.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.TrackingPayloads;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public abstract class MapTrackerTask<T extends NUCommunicationResponse> extends BaseTrackerTask {

    protected abstract Call<T> buildCall(NUTrackerService service, Map<String, String> payload);

    public MapTrackerTask(@NotNull TaskType taskType, @NotNull Object payload, @NotNull Class<T> responseClass, @NotNull ClientInfo clientInfo) {
        super(taskType, payload, responseClass, clientInfo);
    }

    @Override
    public final Call createCall(Object service) {
        Map<String, String> data = new HashMap<>();
        data.putAll(TrackingPayloads.buildPayload(taskType, payload, clientInfo));
        return buildCall((NUTrackerService) service, data);
    }
}
