/*
 * Registers or unregisters the device's push token through NUAIService, choosing the endpoint from
 * the task type. Both calls send the API key and device cookie from the session config; only
 * registration also sends the payload.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.configuration.NUSessionConfig;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public class NUDeviceTokenTask extends NUAITask<NUCommunicationResponse> {

    private String deviceToken;

    public NUDeviceTokenTask(@NotNull TaskType taskType, @NotNull NUSessionConfig config, String payload) {
        super(taskType, config, NUCommunicationResponse.class, payload);
    }

    @Override
    protected Call<NUCommunicationResponse> generateCall(NUAIService service) {
        // Only REGISTER_DEVICE_TOKEN and UNREGISTER_DEVICE_TOKENS are handled. Any other type
        // throws UnsupportedOperationException when the call is built, not when the task is
        // constructed.
        switch (taskType) {
            case REGISTER_DEVICE_TOKEN:
                return service.registerDeviceToken(config.getApiKey(), config.getDeviceCookie(), payload);
            case UNREGISTER_DEVICE_TOKENS:
                return service.unsubscribeDeviceToken(config.getApiKey(), config.getDeviceCookie());
            default:
                throw new UnsupportedOperationException("Incorrect device token task type:" + taskType);
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
