/*
 * Registers or unregisters the device's push token with NUAIService, choosing the call by task
 * type. Both calls send the client's apiKey and deviceCookie, and only registration sends the
 * payload string.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public final class DeviceTokenTask extends AiServiceTask {

    public String deviceToken;

    public DeviceTokenTask(@NotNull TaskType taskType, @NotNull ClientInfo clientInfo, String payload) {
        super(taskType, clientInfo, NUCommunicationResponse.class, payload);
    }

    @Override
    public final Call createCall(Object service) {
        NUAIService aiService = (NUAIService) service;
        switch (taskType) {
            case REGISTER_DEVICE_TOKEN:
                return aiService.registerDeviceToken(
                        clientInfo.apiKey,
                        clientInfo.deviceCookie,
                        payload
                );
            case UNREGISTER_DEVICE_TOKENS:
                return aiService.unsubscribeDeviceToken(
                        clientInfo.apiKey,
                        clientInfo.deviceCookie
                );
        }
        // Any other task type ends up here, so a task built with a wrong type fails only when its
        // call is created, not when it is constructed.
        throw new UnsupportedOperationException("Incorrect device token task type:" + taskType);
    }
}
