/*
 * Base for tasks that call NUAIService. The constructor binds the service from ServiceGenerator
 * and keeps a payload string that subclasses pass into the calls they build in generateCall. The
 * response class goes to NURetrofitTask, which builds a response from it when the body is missing
 * or the call fails.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.infrastructure.rest.retrofit.ServiceGenerator;
import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

public abstract class NUAITask<T extends NUCommunicationResponse> extends NURetrofitTask<NUAIService, T> {
    protected String payload;

    public NUAITask(@NotNull TaskType taskType, @NotNull NUSessionConfig config,
                    @NotNull Class<T> responseClazz, String payload) {
        super(taskType, config, responseClazz, ServiceGenerator.createService(NUAIService.class));
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
