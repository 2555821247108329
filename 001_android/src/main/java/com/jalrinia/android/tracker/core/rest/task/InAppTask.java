/*
 * Requests in-app messages from NUAIService, either asking for a new instant message or checking
 * an event, chosen by task type. Both calls send the client's apiKey, deviceCookie and the string
 * payload. The caller picks the response class, which BaseApiTask instantiates for empty or failed
 * replies.
 */
package com.jalrinia.android.tracker.core.rest.task;

import com.jalrinia.android.tracker.TaskType;
import com.jalrinia.android.tracker.core.internal.dto.ClientInfo;
import com.jalrinia.android.tracker.core.rest.model.NUCommunicationResponse;
import com.jalrinia.android.tracker.core.rest.service.NUAIService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public final class InAppTask<T extends NUCommunicationResponse> extends AiServiceTask {

    public InAppTask(@NotNull TaskType taskType, @NotNull ClientInfo clientInfo, @NotNull Class responseClass, String payload) {
        super(taskType, clientInfo, responseClass, payload);
    }

    @Override
    public final Call createCall(Object service) {
        NUAIService aiService = (NUAIService) service;
        switch (taskType) {
            case NEW_INSTANT_IAM:
                return aiService.requestInAppMsg(
                        clientInfo.apiKey,
                        clientInfo.deviceCookie,
                        payload
                );
            case IAM_CHECK_EVENT:
                return aiService.checkInAppMsgEvent(
                        clientInfo.apiKey,
                        clientInfo.deviceCookie,
                        payload
                );
        }
        // Any other task type fails here when the call is built, not when the task is constructed.
        throw new UnsupportedOperationException("Incorrect mobile task type:"
                + taskType);
    }
}
