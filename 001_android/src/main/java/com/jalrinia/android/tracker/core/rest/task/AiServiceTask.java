/*
 * Base for tasks that call NUAIService. It fetches that service from RetrofitServiceFactory and
 * passes it up to BaseApiTask with the task type, client info and response class. It also keeps a
 * string payload for subclasses to send in createCall, as DeviceTokenTask and InAppTask do.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.infrastructure.rest.retrofit.RetrofitServiceFactory;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

public abstract class AiServiceTask<T extends NUCommunicationResponse> extends BaseApiTask<NUAIService, T> {

    protected String payload;

    public AiServiceTask(@NotNull TaskType taskType,
                         @NotNull ClientInfo clientInfo,
                         @NotNull Class<T> responseClass, String payload) {
        super(taskType, clientInfo, responseClass, RetrofitServiceFactory.getService(NUAIService.class));
        this.payload = payload;
    }
}
