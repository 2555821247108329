/*
 * Base for tasks that call NUTrackerService. It obtains that service from RetrofitServiceFactory
 * and keeps an arbitrary payload object, which subclasses turn into a request in createCall.
 * getTaskType and getPayload are final, so subclasses cannot change which type or payload a task
 * reports.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitServiceFactory;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUTrackerService;

import org.jetbrains.annotations.NotNull;

public abstract class BaseTrackerTask<T extends NUCommunicationResponse> extends BaseApiTask<NUTrackerService, T> {

    protected Object payload;

    public BaseTrackerTask(@NotNull TaskType taskType, @NotNull Object payload,
                           @NotNull Class<T> responseClass, @NotNull ClientInfo clientInfo) {
        super(taskType, clientInfo, responseClass, RetrofitServiceFactory.getService(NUTrackerService.class));
        this.payload = payload;
    }

    @Override
    public final TaskType getTaskType() {
        return this.taskType;
    }

    public final Object getPayload() {
        return payload;
    }
}
