/*
 * Base for tracker-service tasks that carry a tracked object. The constructor binds
 * NUTrackerService through ServiceGenerator and stores the object. NUCollectTask and NUGetTask
 * turn it into a body or query parameters when they build the call.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.infrastructure.rest.retrofit.ServiceGenerator;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import org.jetbrains.annotations.NotNull;

public abstract class NUPrefetchTask<T extends NUCommunicationResponse> extends NURetrofitTask<NUTrackerService,T> {

    protected Object trackObject;

    public NUPrefetchTask(@NotNull TaskType taskType, @NotNull Object trackObject,
                          @NotNull Class<T> responseClazz, @NotNull NUSessionConfig config) {
        super(taskType, config, responseClazz, ServiceGenerator.createService(NUTrackerService.class));
        this.trackObject = trackObject;
    }

    /**
     * Returns the same field as the inherited NURetrofitTask.getTaskType.
     */
    @Override
    public TaskType getTaskType() {
        return taskType;
    }

    public Object getTrackObject() {
        return trackObject;
    }
}
