package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * Handles only REGISTER_DEVICE_TOKEN and UNREGISTER_DEVICE_TOKENS. Any other type fails when the
 * call is created.
 */
public final class DeviceTokenTask extends AiServiceTask {

    public String deviceToken;

    public DeviceTokenTask(@NotNull TaskType taskType, @NotNull ClientInfo clientInfo, String payload) {
        super(taskType, clientInfo, NUCommunicationResponse.class, payload);
    }

    @Override
    public final Call createCall(Object service) {
        NUAIService service1 = (NUAIService) service;
        DeviceTokenTask task = this;
        switch (task.taskType) {
            case REGISTER_DEVICE_TOKEN:
                return service1.registerDeviceToken(
                        task.clientInfo.apiKey,
                        task.clientInfo.deviceCookie,
                        task.payload
                );
            case UNREGISTER_DEVICE_TOKENS:
                // Unregistering sends no payload. Only apiKey and deviceCookie identify the
                // device.
                return service1.unsubscribeDeviceToken(
                        task.clientInfo.apiKey,
                        task.clientInfo.deviceCookie
                );
        }
        // Reached for every other TaskType, since the switch has no default.
        throw new UnsupportedOperationException("Incorrect device token task type:" + task.taskType);
    }
}
