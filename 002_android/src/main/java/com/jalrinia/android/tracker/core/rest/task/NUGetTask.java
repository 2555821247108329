/*
 * Template for GET tasks on the tracker service. generateCall builds a query map from the task
 * type, tracked object and config, and merges the session default parameters if the subclass asks
 * for them. It then passes the map to the subclass's two-argument generateCall, which picks the
 * endpoint.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.NUTrackParametersUtil;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public abstract class NUGetTask<T extends NUCommunicationResponse> extends NUPrefetchTask<T> {

    public NUGetTask(@NotNull TaskType taskType, @NotNull Object trackObject,
                     @NotNull Class<T> responseClazz, @NotNull NUSessionConfig config) {
        super(taskType, trackObject, responseClazz, config);
    }

    @Override
    protected Call<T> generateCall(NUTrackerService service) {
        Map<String, String> queryMap = new HashMap<String, String>();
        queryMap.putAll(NUTrackParametersUtil.toQueryMap(taskType, trackObject, config));
        if (includeDefaultSessionParameters()) {
            // The defaults are put after the task parameters, so on a duplicate key the default
            // value overwrites the task's value.
            queryMap.putAll(NUTrackParametersUtil.buildSessionDefaultParameters(config));
        }
        return generateCall(service, queryMap);
    }

    /**
     * Each subclass decides whether the session defaults are merged; NUSessionTask returns false.
     */
    protected abstract boolean includeDefaultSessionParameters();


    protected abstract Call<T> generateCall(NUTrackerService service, Map<String, String> params);
}
