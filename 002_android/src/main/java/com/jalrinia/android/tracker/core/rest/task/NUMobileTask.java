/*
 * Builds in-app message calls on NUAIService for a response type chosen by the caller.
 * IAM_CHECK_EVENT and NEW_INSTANT_IAM each send the API key, device cookie and payload to their
 * own endpoint. Any other task type throws UnsupportedOperationException.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public class NUMobileTask<T extends NUCommunicationResponse> extends NUAITask<T> {


    public NUMobileTask(@NotNull TaskType taskType, @NotNull NUSessionConfig config, @NotNull Class<T> responseClazz, String payload) {
        super(taskType, config, responseClazz, payload);
    }

    @Override
    protected Call<T> generateCall(NUAIService service) {
        switch (taskType) {
            case IAM_CHECK_EVENT:
                // The double cast through the raw Call type is unchecked. T must therefore match
                // the type the endpoint's response is parsed into, or a ClassCastException appears
                // where the body is used.
                return (Call<T>) (Call) service.checkInAppMsgEvent(config.getApiKey(), config.getDeviceCookie(), payload);
            case NEW_INSTANT_IAM:
                return (Call<T>) (Call) service.requestInAppMsg(config.getApiKey(), config.getDeviceCookie(), payload);

            default:
                throw new UnsupportedOperationException("Incorrect mobile task type:" + taskType);
        }
    }

}
